// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): reverse geocoding, local data.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;

/**
 * The address of a point is the full address of the nearest place in PoiData within the query's
 * radius, or "" when none is that near; it goes to the listener from the main looper with code 1000.
 */
public class GeocodeSearch {
    /** Coordinates in AMap's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiData.Poi poi = PoiData.nearest(query.point.getLatitude(), query.point.getLongitude(), query.radius);
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(poi == null ? "" : poi.fullAddress()));
        final OnGeocodeSearchListener l = listener;
        main.post(() -> {
            if (l != null) {
                l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
