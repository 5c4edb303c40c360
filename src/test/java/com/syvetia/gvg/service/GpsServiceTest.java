/*
 * Drives GpsService through Robolectric's LocationManager shadow. The refresh interval stored in
 * SpUtils must become the GPS request interval. A simulated fix must reach the
 * ReviewMarkersInMapUtil singleton and post exactly one current-location bus event. Restarting the
 * service must pick up a changed interval. The fix helper builds a GPS-provider Location with
 * altitude, speed, both timestamps and a satellites extra.
 */
package com.syvetia.gvg.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    /** A GPS fix as the device's GPS provider gives it. */
    public static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(36);
        fix.setSpeed(2.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The location client's getSatellites reads this extra, and the test expects useTotal to
        // equal this 7.
        extras.putInt("satellites", 7);
        fix.setExtras(extras);
        return fix;
    }

    @Test
    public void fixReachesSharedStateAndBusAndRestartRereadsInterval() {
        Application app = RuntimeEnvironment.getApplication();
        // If requestLocationUpdates threw a SecurityException, the location client would only log
        // it, and no request would be recorded to assert on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        List<Boolean> events = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every value posted on the bus lands in
        // events.
        LiveEventBus.get(Constants.BUS_KEY_CURRENT_LOCATION, Boolean.class).observeForever(events::add);

        SpUtils.putKeyLong(Constants.KEY_GPS_REFRESH, 5000);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        assertEquals(5000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        shadowOf(lm).simulateLocation(fix(30.5402, 114.3650));
        // The location client asked for updates on the main looper, so the fix is only delivered
        // when that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ReviewMarkersInMapUtil util = ReviewMarkersInMapUtil.getInstance();
        assertEquals(30.5402, util.latitude, 1e-9);
        assertEquals(114.3650, util.location.getLongitude(), 1e-9);
        assertEquals(36, util.altitude, 1e-9);
        assertEquals(7, util.useTotal);
        // The fix carries no address; in the location client, the province comes from the nearest
        // known place within 50 km of the fix.
        assertEquals("湖北省", util.aMapLocation.getProvince());
        assertEquals(1, events.size());

        SpUtils.putKeyLong(Constants.KEY_GPS_REFRESH, 10000);
        service.startCommand(0, 2);
        // After the restart, the first recorded request must carry the new 10000 ms, so the old
        // request has to be replaced rather than left in front.
        assertEquals(10000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        service.destroy();
    }
}
