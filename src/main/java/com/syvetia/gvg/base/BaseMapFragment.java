/*
 * Declares the map operations every map fragment offers, so host screens can drive any base map
 * through one type: locating, zoom, markers for track points, sites and search results, and moving
 * the view. Map events go back to the host through MapControlListener. onLocationChanged is an
 * empty hook for subclasses.
 */
package com.syvetia.gvg.base;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.openmap.IMapActivity;
import com.syvetia.gvg.utils.GPSUtil;

import java.util.List;

/**
 * 地图 Fragment 基类：五种底图共用的地图操作，MainActivity 与 RecordActivity 通过它调用
 */
public abstract class BaseMapFragment extends BaseFragment {
    public IMapActivity.MapType mapType;
    /** 用户移动过地图后，新定位只移动人物标记，不再居中 */
    protected boolean isPersonMovedMap;

    /** 当前定位（本地坐标），没有定位时为 null */
    public LatLng getMainPoint() {
        // Delegates to GPSUtil, so all map fragments read the same shared position instead of
        // keeping their own.
        return GPSUtil.getMainPoint();
    }

    /** 新的 GPS 定位（WGS84） */
    public void onLocationChanged(Location location) {
    }

    public abstract void doLocation();

    public abstract void mapZoomIn();

    public abstract void mapZoomOut();

    public abstract void setMapZoom(float zoom);

    public abstract void searchPoi(List<PoiItem> poiItemList);

    public abstract void AddMarkers(List<MyOverlayItem> lstOverlayItem);

    public abstract void addRecordMarker(MyOverlayItem myOverlayItem);

    public abstract void clearRecordMarkers();

    public abstract boolean clearSearchMarkers();

    public abstract void setEndMarker();

    public abstract void setSiteMarkers(List<Site> siteList);

    public abstract void clearSiteMarkers();

    public abstract void setMoveToLatLng(LatLng latLng);

    /**
     * 地图事件回调给宿主界面
     */
    public interface MapControlListener {
        void zoomChanged(float zoom);

        void onMapLongPress(LatLng latLng);

        /** markerType：0 轨迹点，1 样点，2 搜索结果；index：id 或列表下标 */
        void onMapMarkerClicked(int markerType, int index);

        void onMapMoveCenter(LatLng latLng);
    }
}
