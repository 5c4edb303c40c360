/*
 * Checks the map place picker under Robolectric. Opened from the manual-collection form, it lists
 * places around a simulated fix, and returns the tapped place's address and converted coordinates,
 * which the form then shows. A second fix out at sea must empty the list and show the empty tip.
 * The sample-plot form's centre row opens the same picker with request code 100 and shows the
 * address handed back.
 */
package com.syvetia.gvg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.seltalor.ui.SettingSamplePlotActivity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemarkMapActivityTest {

    @Test
    public void listsPlacesNearTheFixAndHandsThePickedOneToTheNewSite() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity site = Robolectric.buildActivity(ManualCollectionActivity.class).setup().get();
        // Cleared before the first tap so that the tap is not dropped.
        Debounce.reset();
        site.findViewById(R.id.btn_set_map_remark).performClick();
        // The form starts the picker for a result; the same intent is later used to return the
        // answer.
        ShadowActivity.IntentForResult started = shadowOf(site).getNextStartedActivityForResult();
        assertEquals(RemarkMapActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(RemarkMapActivity.class, started.intent).setup().get();
        LocationManager lm = activity.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(GpsServiceTest.fix(30.5447, 114.3027));
        // Idling lets the fix arrive and the nearby search fill the list.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lv_poi);
        // More than two rows are needed so that position 2 exists to tap.
        assertTrue(list.getAdapter().getCount() > 2);
        PoiItem picked = (PoiItem) list.getAdapter().getItem(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // An hour's advance puts the confirm tap well clear of any repeat-tap window.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        activity.findViewById(R.id.tv_right).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned address is the snippet followed by the title.
        assertEquals(picked.getSnippet() + picked.getTitle(), result.getStringExtra("address"));
        LatLng latLng = result.getParcelableExtra("latLng");
        // The returned point is the place's coordinate passed through
        // GPSUtil.getLocalLatLngReverse, not the raw place coordinate.
        LatLng expected = GPSUtil.getLocalLatLngReverse(new LatLng(picked.getLatLonPoint().getLatitude(), picked.getLatLonPoint().getLongitude()));
        assertEquals(expected.latitude, latLng.latitude, 1e-9);
        assertEquals(expected.longitude, latLng.longitude, 1e-9);

        shadowOf(site).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("address"), ((TextView) site.findViewById(R.id.et_remark)).getText().toString());
        // The form shows the latitude and longitude each rounded to six places, joined by a comma.
        assertEquals(StringUtil.nround(expected.latitude, 6) + "," + StringUtil.nround(expected.longitude, 6),
                ((TextView) site.findViewById(R.id.tv_remark_coordinate)).getText().toString());
    }

    @Test
    public void aSearchWithNoPlacesEmptiesTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(RemarkMapActivity.class).setup().get();
        LocationManager lm = activity.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(GpsServiceTest.fix(30.5447, 114.3027));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_poi);
        assertTrue(list.getAdapter().getCount() > 2);

        // located again out at sea: no place within 5 km, so no old row is left to tap
        Debounce.reset();
        // The location button asks for a new fix, and the simulated one then arrives far from any
        // place.
        activity.findViewById(R.id.iv_location).performClick();
        shadowOf(lm).simulateLocation(GpsServiceTest.fix(20.0, 120.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // The empty tip must show the no-nearby-address string in place of the rows.
        assertEquals(activity.getString(R.string.unseach_nearby_adress), ((TextView) activity.findViewById(R.id.tv_empty_tip)).getText().toString());
    }

    @Test
    public void samplePlotCentreRowReachesThePickerThroughARouter() {
        SettingSamplePlotActivity plot = Robolectric.buildActivity(SettingSamplePlotActivity.class).setup().get();
        plot.findViewById(R.id.centre_ll).performClick();
        ShadowActivity.IntentForResult started = shadowOf(plot).getNextStartedActivityForResult();
        assertEquals(RemarkMapActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 100 marks the centre row's pick, and is the code the form matches when the
        // result comes back.
        assertEquals(100, started.requestCode);

        // The answer is built by hand with the same extras the picker returns.
        Intent result = new Intent().putExtra("latLng", new LatLng(30.5447, 114.3027)).putExtra("address", "武昌区蛇山黄鹤楼");
        shadowOf(plot).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("武昌区蛇山黄鹤楼", ((TextView) plot.findViewById(R.id.centre_address_tv)).getText().toString());
    }
}
