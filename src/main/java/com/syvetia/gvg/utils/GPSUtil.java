/*
 * Converts coordinates in both directions through GpsCorrect.transform and GpsCorrect.detransform,
 * each of which fills a two-element array with latitude then longitude. It also builds the current
 * main point from the ReviewMarkersInMapUtil location and measures the distance between two points
 * after converting both.
 */
package com.syvetia.gvg.utils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.openmap.GpsCorrect;

/**
 * 自定义地图转换工具
 */

public class GPSUtil {
    public static LatLng getLocalLatLng(LatLng gpsLatLng) {
        if (gpsLatLng == null) {
            return null;
        }
        double[] local = new double[2];
        GpsCorrect.transform(gpsLatLng.latitude, gpsLatLng.longitude, local);
        return new LatLng(local[0], local[1]);
    }

    public static LatLng getLocalLatLngReverse(LatLng localLatLng) {
        if (localLatLng == null) {
            return null;
        }
        double[] local = new double[2];
        GpsCorrect.detransform(localLatLng.latitude, localLatLng.longitude, local);
        return new LatLng(local[0], local[1]);
    }

    public static LatLng getMainPoint() {
        LatLng latLng = null;
        // A latitude or longitude of exactly 0 counts as no fix, so latLng stays null and the
        // method returns null.
        if (ReviewMarkersInMapUtil.getInstance().location != null &&
                ReviewMarkersInMapUtil.getInstance().location.getLatitude() != 0 &&
                ReviewMarkersInMapUtil.getInstance().location.getLongitude() != 0) {
            latLng = new LatLng(ReviewMarkersInMapUtil.getInstance().location.getLatitude(), ReviewMarkersInMapUtil.getInstance().location.getLongitude());
        }
        return GPSUtil.getLocalLatLng(latLng);
    }

    /**
     * Both points are converted before measuring, so the distance is taken in the converted frame;
     * neither argument may be null, since the converted points are read directly.
     */
    public static float getLineDistance(LatLng gps1, LatLng gps2) {
        gps1 = getLocalLatLng(gps1);
        gps2 = getLocalLatLng(gps2);
        return CoordinateConverter.calculateLineDistance(new DPoint(gps1.latitude, gps1.longitude), new DPoint(gps2.latitude, gps2.longitude));
    }
}
