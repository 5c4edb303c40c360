/*
 * Holds one auto-recorded entry for display: a title built once from three name parts, plus a
 * time, a location string, an int backup marker and three code strings. Each value has a getter
 * and setter.
 */
package com.syvetia.gvg.model;

/**
 * 自动记录返回实体
 */
public class AutoRecordModle {
    private String title;
    private String time;
    private String location;
    /**
     * The initializer 0 is always replaced, because the only constructor assigns isBacks.
     */
    private int isBackups = 0;
    private String cyxdm, qxdm, xjdm;

    /**
     * Joins cyx, qx and xj with single spaces, e.g. "A", "B", "C" gives "A B C". Later setters on
     * the code fields never rebuild title.
     */
    public AutoRecordModle(String cyx, String qx, String xj, String cyxdm, String time, String location, int isBacks) {
        title = cyx + " " + qx + " " + xj;
        this.time = time;
        this.cyxdm = cyxdm;
        this.xjdm = xj;
        this.qxdm = qx;
        this.location = location;
        isBackups = isBacks;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int isBackups() {
        return isBackups;
    }

    public void setBackups(int backups) {
        isBackups = backups;
    }

    public String getCyxdm() {
        return cyxdm;
    }

    public void setCyxdm(String cyxdm) {
        this.cyxdm = cyxdm;
    }

    public String getQxdm() {
        return qxdm;
    }

    public void setQxdm(String qxdm) {
        this.qxdm = qxdm;
    }

    public String getXjdm() {
        return xjdm;
    }

    public void setXjdm(String xjdm) {
        this.xjdm = xjdm;
    }
}
