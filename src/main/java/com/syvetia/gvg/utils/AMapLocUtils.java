/*
 * Wraps an AMap location client that reports fixes to one LonLatListener, either once or
 * continuously. getLonLat builds the client on first use with high-accuracy mode, address lookup
 * and an interval read from preferences, then starts it. Each fix arrives in onLocationChanged,
 * which forwards it and, in one-shot mode, tears the client down. setLocationInterval reapplies
 * the stored interval to a live client, and onDestroy releases it.
 */
package com.syvetia.gvg.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syvetia.gvg.contant.Constants;

/**
 * 描述: 高德地图定位工具
 */
public class AMapLocUtils implements AMapLocationListener{

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LonLatListener mLonLatListener;
    /**
     * True by default, so unless setOnceLocation(false) is called the client is destroyed after
     * the first fix.
     */
    private boolean isOnceLocation = true;//是否只定位一次

    private AMapLocUtils(){}

    /**
     * Returns a fresh object on each call; no client or listener is shared between callers.
     */
    public static AMapLocUtils newIntance(){
        return new AMapLocUtils();
    }

    public AMapLocUtils setOnceLocation(boolean isOnce){
        isOnceLocation = isOnce;
        return this;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The listener is stored only when getLonLat creates the client, so this relies on
        // getLonLat having run first.
        mLonLatListener.getLonLat(aMapLocation);//回调

        // The SDK's own once option is set to false below, so one-shot stopping is done here
        // instead.
        if(isOnceLocation) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    public interface LonLatListener{
        void getLonLat(AMapLocation location);
    }

    /**
     * 持续变化的实时坐标
     * @param context
     * @param listener
     */
    public void getLonLat(Context context, LonLatListener listener){

        // Only the first call, or the first after a teardown, configures the client and stores the
        // listener; later calls reuse the old listener and just restart.
        if(locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationListener(this);
            locationOption.setOnceLocation(false);//默认为false，设置为true的话会自动定位一次，然后停止定位
            locationOption.setNeedAddress(true);//获取省市区
            // Interval in milliseconds from preferences, falling back to 2000 (two seconds) when
            // none is stored.
            locationOption.setInterval(SpUtils.getKeyLong(Constants.KEY_GPS_REFRESH,2*1000));

            mLonLatListener = listener;
            locationClient.setLocationOption(locationOption);
        }
        locationClient.startLocation();
    }

    public void onDestroy(){
        if(locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    public AMapLocationClient getLocationClient(){
        return locationClient;
    }

    /**
     * 设置高德地图定位的间隔
     */
    public void setLocationInterval() {
        // No-op without a client; otherwise stops, applies the freshly read interval through
        // setLocationOption, then restarts.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationOption.setInterval(SpUtils.getKeyLong(Constants.KEY_GPS_REFRESH,2*1000));
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }
}
