/*
 * Plain holder for one offline map download: the tile server, output file and temporary folder,
 * the zoom range, the north, west, south and east bounds, and progress and finish state. Fields
 * are public and are also exposed through getters and setters, except the task field, which links
 * the entry to a download task of the offline list screen.
 */
package com.syvetia.gvg.openmap;

import com.syvetia.gvg.activity.OffLineOpenListActivity;

public class DownloadEntity {

    public int id ;//序号


    public String name;//name

    /**
     * Starts as an empty string rather than null, so reading it before it is set never yields
     * null.
     */
    public String pServerURL = "";//服务器地址

    public String pDestinationFile;//保存的文件路径

    public  String pTempFolder;//临时文件夹

    /**
     * pMinZoom and pMaxZoom together give the zoom range of the download; this class only stores
     * them.
     */
    public  int pMinZoom;//最小缩放比例

    public  int pMaxZoom;//最大缩放比例

    /**
     * The four bounds are stored in the order north, west, south, east, with no range checks.
     */
    public  double pNorth ;//北

    public  double pWest ;//西

    public  double pSouth;//南

    public  double pEast;//东

    public int progress;//下载进度

    /**
     * isFinish is an int flag using the 0/1 values stated on the field rather than a boolean.
     */
    public int isFinish;//是否完成，0-未完成，1-已完成

    public String mapType;//地图类型


    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getpServerURL() {
        return pServerURL;
    }

    public void setpServerURL(String pServerURL) {
        this.pServerURL = pServerURL;
    }

    public String getpDestinationFile() {
        return pDestinationFile;
    }

    public void setpDestinationFile(String pDestinationFile) {
        this.pDestinationFile = pDestinationFile;
    }

    public String getpTempFolder() {
        return pTempFolder;
    }

    public void setpTempFolder(String pTempFolder) {
        this.pTempFolder = pTempFolder;
    }

    public int getpMinZoom() {
        return pMinZoom;
    }

    public void setpMinZoom(int pMinZoom) {
        this.pMinZoom = pMinZoom;
    }

    public int getpMaxZoom() {
        return pMaxZoom;
    }

    public void setpMaxZoom(int pMaxZoom) {
        this.pMaxZoom = pMaxZoom;
    }

    public double getpNorth() {
        return pNorth;
    }

    public void setpNorth(double pNorth) {
        this.pNorth = pNorth;
    }

    public double getpWest() {
        return pWest;
    }

    public void setpWest(double pWest) {
        this.pWest = pWest;
    }

    public double getpSouth() {
        return pSouth;
    }

    public void setpSouth(double pSouth) {
        this.pSouth = pSouth;
    }

    public double getpEast() {
        return pEast;
    }

    public void setpEast(double pEast) {
        this.pEast = pEast;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }


    /**
     * No method here sets or reads it; whoever starts the download assigns it, and it has no
     * getter or setter.
     */
    public OffLineOpenListActivity.DownloadTask task;//下载器
}
