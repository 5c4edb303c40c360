/*
 * Process-wide singleton of plain mutable fields shared by the map screens and GpsService: the
 * latest fix with its coordinates, speed and satellite count, flags for which marker sets to show,
 * the clicked marker, and search, long-press and history-track data. Nothing is validated or
 * synchronized; each field simply holds whatever was last assigned.
 */
package com.syvetia.gvg.utils;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;

import java.util.List;

/**
 * 地图共享状态：当前定位（GpsService 写入）、点击的标记、搜索结果、长按点与回看的轨迹
 */
public class ReviewMarkersInMapUtil {
    /** 当前定位（WGS84） */
    public Location location;
    /**
     * GpsService assigns the same object here and to location.
     */
    public AMapLocation aMapLocation;
    public double latitude;
    public double longitude;
    public double altitude;
    /** 速度，米/秒 */
    public float speed;
    /** 参与定位的卫星数 */
    public int useTotal;
    /** 左右（采集方向） */
    public String leftOrRight = "左";

    public boolean isShowHistoryRecordMarkers;
    public boolean isShowSearchMarkers;
    /** 点击的标记类型，3 为长按点，-1 为无 */
    public int clickedMarkerType = -1;
    public int clickedMarkerIndex;

    private List<PoiItem> searchDatas;
    private LatLng longPassLatlng;
    private String historyRootPath;
    private Site clickedSite;
    private MyOverlayItem clickedOverlayItem;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that thread-safe without locks.
     */
    private static class Holder {
        private static final ReviewMarkersInMapUtil INSTANCE = new ReviewMarkersInMapUtil();
    }

    public static ReviewMarkersInMapUtil getInstance() {
        return Holder.INSTANCE;
    }

    /** 当前定位的副本，没有定位时为 null */
    public Location getLocationClone() {
        // The copy constructor gives callers their own Location to read or change without touching
        // the shared fix.
        return location == null ? null : new Location(location);
    }

    public List<PoiItem> getSearchDatas() {
        return searchDatas;
    }

    public void setSearchDatas(List<PoiItem> searchDatas) {
        this.searchDatas = searchDatas;
    }

    public LatLng getLongPassLatlng() {
        return longPassLatlng;
    }

    public void setLongPassLatlng(LatLng longPassLatlng) {
        this.longPassLatlng = longPassLatlng;
    }

    /** 回看的轨迹目录（其中有 Data.db） */
    public String getHistoryRootPath() {
        return historyRootPath;
    }

    /**
     * Stores only the directory path, which getHistoryRootPath returns.
     */
    public void setHistoryRecordDatas(String rootPath) {
        this.historyRootPath = rootPath;
    }

    public Site getClickedSite() {
        return clickedSite;
    }

    public void setClickedSite(Site clickedSite) {
        this.clickedSite = clickedSite;
    }

    public MyOverlayItem getClickedOverlayItem() {
        return clickedOverlayItem;
    }

    public void setClickedOverlayItem(MyOverlayItem clickedOverlayItem) {
        this.clickedOverlayItem = clickedOverlayItem;
    }
}
