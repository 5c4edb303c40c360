/*
 * Serializable record of one surveyed map site. Every value is a public string field except id,
 * isBackup and the two land-type maps. getStringBuf flattens the site into a positional string
 * array, folding the maps into one text and adding the user id from AccountUtil. getLatLng parses
 * the stored coordinate strings and passes them through GPSUtil.
 */
package com.syvetia.gvg.model;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.StringUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 地图上点的数据 保存
 */
public class Site implements Serializable {

    private static final long serialVersionUID = 3333639880440794408L;
    public int id = -1;

    public String cityCode = "";
    public String countyCode = "";
    public String samplingLineCode = "";

    public String typeSystem = "";
    public String landType1 = "";
    public String landType2 = "";
    public String landTypeCode1 = "";
    public String landTypeCode2 = "";
    public String name = "";

    /**
     * Coordinates are kept as text. getLatLng parses lng and lat, so they must hold numeric
     * strings before it is called; the "" default throws NumberFormatException.
     */
    public String lng = "";

    public String lat = "";

    public String alt = "";

    public String azimuth = "";

    public String time = "";

    public String image = "";
    public String soundFile = "";
    public String soundTime = "";
    public String remarkMapLng = "";
    public String remarkMapLat = "";
    public String remarkMapAbout = "";
    public String mainPlant = "";
    public String remark = "";
    public String flag = "";

    public String uuid;
    public int isBackup = 0;

    /**
     * getStringBuf reads each entry here together with the code stored under the same key in
     * landTypeChildCodes.
     */
    public Map<String, String> landTypeChilds;

    /**
     * Every key in landTypeChilds must also be present here when the map is non-empty, because a
     * missing key unboxes a null Integer and throws NullPointerException.
     */
    public Map<String, Integer> landTypeChildCodes;

    @Override
    public String toString() {
        return "Site{" +
                "id=" + id +
                ", cityCode='" + cityCode + '\'' +
                ", countyCode='" + countyCode + '\'' +
                ", samplingLineCode='" + samplingLineCode + '\'' +
                ", type_system='" + typeSystem + '\'' +
                ", landType1='" + landType1 + '\'' +
                ", landType2='" + landType2 + '\'' +
                ", landTypeCode1='" + landTypeCode1 + '\'' +
                ", landTypeCode2='" + landTypeCode2 + '\'' +
                ", name='" + name + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", alt='" + alt + '\'' +
                ", azimuth='" + azimuth + '\'' +
                ", time='" + time + '\'' +
                ", image='" + image + '\'' +
                ", soundFile='" + soundFile + '\'' +
                ", soundTime='" + soundTime + '\'' +
                ", remarkMapLng='" + remarkMapLng + '\'' +
                ", remarkMapLat='" + remarkMapLat + '\'' +
                ", remarkMapAbout='" + remarkMapAbout + '\'' +
                ", mainPlant='" + mainPlant + '\'' +
                ", remark='" + remark + '\'' +
                ", flag='" + flag + '\'' +
                ", uuid='" + uuid + '\'' +
                ", isBackup=" + isBackup +
                ", landTypeChilds=" + landTypeChilds +
                ", landTypeChildCodes=" + landTypeChildCodes +
                '}';
    }

    public Site() {

    }

    /**
     * Each child entry adds "key:value,", and a code above 0 adds "key_code:code,". For example,
     * {"soil":"clay"} with code 3 gives "soil:clay,soil_code:3", while code 0 gives just
     * "soil:clay". Entry order follows the map's own iteration order.
     */
    public String[] getStringBuf(Context context) {
        //地类信息
        String landTypeChild = "";
        if (landTypeChilds != null && !landTypeChilds.isEmpty()) {
            Set<Map.Entry<String, String>> set = landTypeChilds.entrySet();
            for (Map.Entry<String, String> en : set) {
                landTypeChild += en.getKey() + ":" + en.getValue() + ",";
                if (landTypeChildCodes.get(en.getKey()) > 0) {
                    landTypeChild += en.getKey() + "_code:" + landTypeChildCodes.get(en.getKey()) + ",";
                }
            }
        }
        // Content appears only through appends, and each append ends with a comma, so only the
        // final trailing comma is removed.
        if (!StringUtil.isEmpty(landTypeChild)) {
            landTypeChild = landTypeChild.substring(0, landTypeChild.length() - 1);
        }

        // The order is fixed and 25 slots long, with id at 0 and the user id at 1. Consumers read
        // by position, so inserting or reordering shifts every later index. lng precedes lat here.
        // typeSystem, uuid and isBackup are not included.
        String[] buf = new String[]{
                "" + id,//0
                AccountUtil.getInstance(context).getUserId(),//1
                cityCode,
                countyCode,

                //samplingLineCode,标本线
                samplingLineCode,

                landTypeCode1,
                landType1,
                landTypeCode2,
                landType2,

                //landTypeChild,地类信息
                landTypeChild,

                //name,点名称
                name,

                //lng,经度

                lng,

                //lat,纬度
                lat,

                //alt,海拔
                alt,

                //azimuth,方位角
                azimuth,

                //time,时间
                time,

                //image,图片
                image,

                //soundFile,音频
                soundFile,

                //soundTime,音频时长
                soundTime,

                //remarkMapLng,高德经度
                remarkMapLng,

                //remarkMapLat,高德纬度
                remarkMapLat,

                remarkMapAbout,

                //mainPlant,主要植物
                mainPlant,

                remark,flag};
        return buf;
    }

    //返回处理过的坐标
    public LatLng getLatLng() {
        // lat is parsed before lng to form the LatLng, and the result is whatever
        // GPSUtil.getLocalLatLng returns.
        return GPSUtil.getLocalLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
    }


}
