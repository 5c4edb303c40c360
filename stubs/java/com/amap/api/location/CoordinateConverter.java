// Stand-in for the AMap SDK (native renderer / AMap servers cannot be had here): distance between points.
package com.amap.api.location;

import com.amap.api.services.core.PoiData;

public class CoordinateConverter {
    /** Great-circle distance in metres. */
    public static float calculateLineDistance(DPoint a, DPoint b) {
        return (float) PoiData.metres(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }
}
