// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): location from the GPS provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.PoiData;

/**
 * Asks LocationManager's GPS provider for updates at the option's interval (on the main looper).
 * Each fix becomes an AMapLocation; when the option needs an address, it is that of the nearest
 * place in PoiData within 50 km. With onceLocation the updates stop after the first fix.
 */
public class AMapLocationClient {
    private static final double ADDRESS_RANGE = 50000;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }
    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void startLocation() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0f, gps, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("AMapLocationClient", "no GPS updates: " + e);
        }
    }

    public void stopLocation() { manager.removeUpdates(gps); }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            PoiData.Poi poi = PoiData.nearest(fix.getLatitude(), fix.getLongitude(), ADDRESS_RANGE);
            if (poi != null) {
                location.province = poi.province;
                location.district = poi.district;
                location.cityCode = poi.cityCode;
                location.address = poi.fullAddress();
            }
        }
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
