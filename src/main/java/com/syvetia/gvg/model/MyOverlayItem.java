/*
 * Serializable map point holding position, speed, time, codes and media file names as public
 * fields. One constructor sets a bare point, one leaves everything for field access, and one takes
 * stored string columns and parses the numeric ones. getLatLng passes the coordinates through
 * GPSUtil, and getLocation formats them as text.
 */
package com.syvetia.gvg.model;

import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.utils.GPSUtil;

import java.io.Serializable;

/**
 * 地图上点的数据 保存
 */
public class MyOverlayItem implements Serializable {

    private static final long serialVersionUID = 3333639880440794408L;
    public int id = -1;

    public double lat = 0;

    public double lon = 0;

    public double alt = 0;

    public double speed = 0;

    public String pType;

    public String time = "";

    public String cityCode = "";
    public String countyCode = "";
    public String samplingLineCode = "";
    public String left_right = "";

    public String image = "";
    public String soundFile = "";
    public String soundTime = "";

    public String mainPlant = "";

    public boolean isChecked;
    public int isBackup=0;


    public MyOverlayItem(double lat, double lon, String pType) {
        this.lat = lat;
        this.lon = lon;
        this.pType = pType;
    }

    public MyOverlayItem() {
    }


    /**
     * Takes _lon before _lat, unlike the (lat, lon) order of the first constructor. Each numeric
     * string goes through Double.parseDouble, so "" or "abc" throws NumberFormatException and null
     * throws NullPointerException.
     */
    public MyOverlayItem(int _id, String cityCode, String countyCode, String samplingLineCode, String _lon, String _lat, String _alt,
                         String _speed, String time, String _image, String _soundFile, String _soundTime, String left_right, String _mainPlant) {
        this.id = _id;
        this.cityCode = cityCode;
        this.countyCode = countyCode;
        this.samplingLineCode = samplingLineCode;
        this.lat = Double.parseDouble(_lat);
        this.lon = Double.parseDouble(_lon);
        this.alt = Double.parseDouble(_alt);
        this.speed = Double.parseDouble(_speed);
        this.time = time;
        image = _image;
        soundFile = _soundFile;
        soundTime = _soundTime;
        this.left_right = left_right;
        mainPlant = _mainPlant;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    //返回处理过的坐标
    public LatLng getLatLng() {
        // Builds the LatLng as (lat, lon) and returns what GPSUtil.getLocalLatLng gives, not the
        // raw stored values.
        return GPSUtil.getLocalLatLng(new LatLng(lat, lon));
    }

    public String getLocation() {
        // Joins lat, lon and alt with commas using Java's double text, e.g. 30.5, 120.25, 8 gives
        // "30.5,120.25,8.0".
        return lat + "," + lon + "," + alt;
    }


}
