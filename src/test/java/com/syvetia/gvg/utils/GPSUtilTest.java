/*
 * Checks GPSUtil's conversion of a point to its local form and back, that points outside China
 * pass through unchanged, that null gives null, and that line distance is in metres.
 */
package com.syvetia.gvg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.openmap.GpsCorrect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSUtilTest {

    @Test
    public void convertsInsideChinaOnlyAndReverses() {
        LatLng wuhan = new LatLng(30.5402, 114.3650);
        LatLng local = GPSUtil.getLocalLatLng(wuhan);
        float shift = distance(wuhan, local);
        // The Wuhan point must move between 100 and 1000 m, and converting it back must land
        // within 5 m of the start, so the reverse conversion need not be exact.
        assertTrue("shift " + shift, shift > 100 && shift < 1000);
        LatLng back = GPSUtil.getLocalLatLngReverse(local);
        assertTrue(distance(wuhan, back) < 5);

        LatLng paris = new LatLng(48.8566, 2.3522);
        assertTrue(GpsCorrect.outOfChina(paris.latitude, paris.longitude));
        // A delta of 0 means an exact comparison: outside China, the latitude must come back
        // untouched.
        assertEquals(paris.latitude, GPSUtil.getLocalLatLng(paris).latitude, 0);
        assertEquals(null, GPSUtil.getLocalLatLng(null));
    }

    @Test
    public void lineDistanceIsMeasuredInMetres() {
        // 0.01 degree of latitude is about 1112 m
        float d = GPSUtil.getLineDistance(new LatLng(30.50, 114.30), new LatLng(30.51, 114.30));
        assertEquals(1112, d, 5);
    }

    private static float distance(LatLng a, LatLng b) {
        // Distances are measured with CoordinateConverter rather than GPSUtil, so the conversion
        // checks do not depend on the distance code under test.
        return com.amap.api.location.CoordinateConverter.calculateLineDistance(
                new com.amap.api.location.DPoint(a.latitude, a.longitude), new com.amap.api.location.DPoint(b.latitude, b.longitude));
    }
}
