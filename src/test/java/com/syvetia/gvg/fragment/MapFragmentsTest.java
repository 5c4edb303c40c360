/*
 * Robolectric tests of the map fragments. host attaches a fragment to a bare FragmentActivity,
 * touch sends raw motion events, and columnHas draws a map into a bitmap and looks for a colour
 * near the middle of the track line. The tests check a tap on a search marker and a long press on
 * MainActivity's Gaode map, that clearRecordMarkers removes the Gaode track line, that the four
 * osmdroid fragments register location listeners only while their screen is resumed, and that
 * those fragments keep only the latest search markers and drop a cleared track line.
 */
package com.syvetia.gvg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.MainActivity;
import com.syvetia.gvg.activity.MainActivityTest;
import com.syvetia.gvg.base.BaseMapFragment;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.openmap.PolylineOverlay;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentsTest {

    /** A host that ignores the map's reports (the track-line tests only draw). */
    static class Host implements BaseMapFragment.MapControlListener {
        @Override
        public void zoomChanged(float zoom) {
        }

        @Override
        public void onMapLongPress(LatLng latLng) {
        }

        @Override
        public void onMapMarkerClicked(int markerType, int index) {
        }

        @Override
        public void onMapMoveCenter(LatLng latLng) {
        }
    }

    /**
     * commitNow attaches the fragment at once, and idling runs what it posted while creating its
     * view.
     */
    private static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now, so each event stands alone.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void searchMarkerTapAndLongPressOpenMainActivitysMarkerPanel() {
        Application app = RuntimeEnvironment.getApplication();
        // The same fix TrackRecordTest.prepare gives, set before MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(30.5402, 114.3650));
        MainActivity main = MainActivityTest.startMain();
        EditText search = main.findViewById(R.id.et_search);
        search.setText("黄鹤楼");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling lets the search results arrive and the camera move to them.
        shadowOf(Looper.getMainLooper()).idle();

        // the camera moved to the first result: its marker stands at the centre of the Gaode map
        View map = main.findViewById(R.id.gaode_map);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        // The tap is 4 px above the centre, on the marker standing there.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy - 4);
        touch(map, MotionEvent.ACTION_UP, cx, cy - 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_dialog).getVisibility());
        assertEquals("黄鹤楼", ((TextView) main.findViewById(R.id.tv_dialog_title)).getText().toString());

        // a long press away from the markers shows that point, in GPS coordinates, with the fixed marker
        touch(map, MotionEvent.ACTION_DOWN, cx, cy + 150);
        // Holding the press for a second of looper time turns it into a long press before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(map, MotionEvent.ACTION_UP, cx, cy + 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_fixed_marker).getVisibility());
        // The text holds latitude and longitude split by a full-width comma.
        String[] latLng = ((TextView) main.findViewById(R.id.tv_dialog_latlng)).getText().toString().split("，");
        // The shown GPS coordinates are turned back into the map's own to compare with where the
        // press was.
        LatLng local = GPSUtil.getLocalLatLng(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
        assertTrue(local.latitude < 30.54);
        assertEquals(114.3027, local.longitude, 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gaodeTrackLineIsRemovedWhenTrackIsCleared() {
        GaodeMapFragment fragment = host(GaodeMapFragment.newIntance(new Host()));
        // The flag is set only while AddMarkers draws the points as a track, then cleared.
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = true;
        fragment.AddMarkers(Arrays.asList(new MyOverlayItem(30.54, 114.20, "start"), new MyOverlayItem(30.54, 114.30, "")));
        shadowOf(Looper.getMainLooper()).idle();
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = false;
        // the camera stands on the last point; the line's middle is half of 0.1 degree to its left
        View map = fragment.getView().findViewById(R.id.gaode_map);
        int lineColor = map.getResources().getColor(R.color.colorPrimary);
        // Before the clear, the line's colour appears near its middle.
        assertTrue(columnHas(map, lineColor));

        fragment.clearRecordMarkers();
        assertFalse(columnHas(map, lineColor));
    }

    private static boolean columnHas(View map, int color) {
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        // 0.05 degree at zoom 10 is 0.05 / 360 × 256 × 1024, about 36.4 px, so x = width / 2 − 36.
        int x = map.getWidth() / 2 - (int) (0.05 / 360 * 256 * Math.pow(2, 10));
        // Twenty rows around the vertical centre are searched, allowing for the line's width and
        // rounding.
        for (int y = map.getHeight() / 2 - 10; y < map.getHeight() / 2 + 10; y++) {
            if (bitmap.getPixel(x, y) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void osmdroidMapsListenForFixesOnlyWhileTheirScreenIsShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        for (Fragment map : new Fragment[]{GoogleMapFragment.newIntance(new Host()), OpenStreetMapFragment.newIntance(new Host()),
                LandCoverMapFragment.newIntance(new Host()), IntentionMapFragment.newIntance(new Host())}) {
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        }
        ShadowLocationManager locations = shadowOf(screen.get().getSystemService(LocationManager.class));
        // shown is the number of listeners while resumed, counting any that are not the maps'.
        int shown = locations.getLocationUpdateListeners().size();
        // One GpsMyLocationProvider for each of the four fragments.
        assertEquals(4, locations.getLocationUpdateListeners().stream().filter(l -> l instanceof GpsMyLocationProvider).count());

        screen.pause();
        // Pausing the screen removes every location listener.
        assertEquals(0, locations.getLocationUpdateListeners().size());
        screen.resume();
        // Resuming restores exactly as many as before.
        assertEquals(shown, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void osmdroidMapsReplaceEarlierSearchMarkersAndDropAClearedTrackLine() {
        List<PoiItem> first = Arrays.asList(new PoiItem("1", new LatLonPoint(30.54, 114.30), "武汉大学", ""));
        List<PoiItem> second = Arrays.asList(new PoiItem("2", new LatLonPoint(30.55, 114.31), "医院", ""));
        for (BaseMapFragment fragment : new BaseMapFragment[]{GoogleMapFragment.newIntance(new Host()), OpenStreetMapFragment.newIntance(new Host()),
                LandCoverMapFragment.newIntance(new Host()), IntentionMapFragment.newIntance(new Host())}) {
            // The MapView is the first child of the fragment's root view.
            MapView map = (MapView) ((ViewGroup) host(fragment).getView()).getChildAt(0);
            fragment.searchPoi(first);
            fragment.searchPoi(second);
            // The first ItemizedIconOverlay on the map holds the search markers.
            ItemizedIconOverlay<?> drawn = (ItemizedIconOverlay<?>) map.getOverlays().stream().filter(o -> o instanceof ItemizedIconOverlay).findFirst().get();
            // The second search replaces the first one's marker instead of adding to it.
            assertEquals(1, drawn.size());
            assertEquals("医院", drawn.getItem(0).getTitle());

            fragment.AddMarkers(Arrays.asList(new MyOverlayItem(30.54, 114.30, "start"), new MyOverlayItem(30.55, 114.31, "")));
            // Two points are drawn as a track, which adds a PolylineOverlay.
            assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof PolylineOverlay));
            fragment.clearRecordMarkers();
            // Clearing the track removes every PolylineOverlay from the map.
            assertFalse(map.getOverlays().stream().anyMatch(o -> o instanceof PolylineOverlay));
        }
    }
}
