/*
 * Tests the main map screen and holds helpers that the other map tests reuse: viewWithText finds a
 * view by its shown text, and startMain builds MainActivity with a real AutoRecordService binder
 * already registered. One test checks that the base-map choice returned from ChangeMapActivity
 * shows only the Google map fragment. Another reopens the map with a saved track and taps its
 * point to read the coordinates in the panel. A third runs a search that finds places and then one
 * that finds none, and checks that the first search's markers can still be tapped, even on a
 * second map screen. ReviewMarkersInMapUtil is a singleton shared by all of these, so its search
 * and history state is set or cleared by hand.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.fragment.GoogleMapFragment;
import com.syvetia.gvg.service.AutoRecordService;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The first view under root whose text is text. */
    static View viewWithText(View root, String text) {
        // contentEquals compares the shown CharSequence with text by content, so styled text still
        // matches. The search is depth first in child order, the root before its children, and
        // null means no view under root shows text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainActivity with AutoRecordService's binder handed to it as Android would on bindService. */
    public static MainActivity startMain() {
        // The binder is registered before MainActivity is built, so the activity's bindService
        // connects to this created service and gets its onBind result.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), AutoRecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(AutoRecordService.class, service).create().get().onBind(service));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper lets the service connection and any work the activity posts at
        // start finish before the test uses the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void switchMapShowsThePageOfTheRowTapped() throws Exception {
        MainActivity main = startMain();
        // Clicks whichever view shows the map-choice label, wherever it sits in the layout.
        viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_choice_map)).performClick();

        // The map choice is started for a result; the request intent is kept to deliver
        // ChangeMapActivity's answer back to MainActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChangeMapActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity changeMap = Robolectric.buildActivity(ChangeMapActivity.class, started.intent).setup().get();
        Debounce.reset();
        changeMap.findViewById(R.id.ll_google).performClick();
        assertTrue(changeMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(changeMap).getResultCode());
        Intent result = shadowOf(changeMap).getResultIntent();
        // The Google row finishes with map_page 1. The default of -1 makes a missing extra fail
        // here.
        assertEquals(1, result.getIntExtra("map_page", -1));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Each fragment must be shown if and only if it is the GoogleMapFragment, so every
            // other base map stays hidden.
            assertEquals(fragment instanceof GoogleMapFragment, !fragment.isHidden());
        }
    }

    @Test
    public void aTrackPointTappedOnTheMapShowsItsPlace() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The singleton keeps search results between tests. Clearing them stops a search marker
        // from taking the tap meant for the track point.
        ReviewMarkersInMapUtil.getInstance().setSearchDatas(null); // no search markers over the track
        String dir = FileUtils.getFileDirPathByName("tapped" + System.nanoTime() % 100000);
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        // Longitude comes before latitude here. The panel later shows latitude, longitude and
        // altitude, and the altitude saved as "36" is shown as "36.0".
        db.saveData("湖北省", "洪山区", "T1", "114.365", "30.5402", "36", "9.0", "2026-12-17 10:00:00", "p.jpg", "", "", "左", "");
        db.close();
        MainActivity main = startMain();
        // 回看 on the track list: the folder for the map, then the list's intent to the running map
        ReviewMarkersInMapUtil.getInstance().setHistoryRecordDatas(dir);
        // Pause, new intent, resume is the order Android uses to hand a new intent to an activity
        // that is already running, so MainActivity sees isShowHistory as it would from the track
        // list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(main, MainActivity.class).putExtra("isShowHistory", true));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // the camera stands on the track's last point
        View map = main.findViewById(R.id.gaode_map);
        // The tap is repeated until the panel becomes visible or waitFor gives up. Four pixels
        // above the centre is where the camera, standing on the last point, puts that point's
        // marker.
        assertTrue(ServerRule.waitFor(() -> {
            tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 4);
            return main.findViewById(R.id.ll_dialog).getVisibility() == View.VISIBLE;
        }));
        // Turns the singleton's history display off again, so later tests do not draw this track.
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = false;
        // The panel joins latitude, longitude and altitude with full-width commas.
        assertEquals("30.5402，114.365，36.0", ((TextView) main.findViewById(R.id.tv_dialog_latlng)).getText().toString());
    }

    private static void tap(View view, float x, float y) {
        // The down and up events share one time and one spot, so the map sees a tap with no
        // movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSearchWithNoPlacesLeavesTheLastMarkersTappable() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GpsService is running with a fix at the searched area before the map starts, so the
        // searches have a position to work from.
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(GpsServiceTest.fix(30.5402, 114.3650));
        MainActivity main = startMain();
        EditText search = main.findViewById(R.id.et_search);
        for (String keyWord : new String[]{"黄鹤楼", "无此地名"}) {
            search.setText(keyWord);
            // The search is started through the keyboard's search action. The second keyword is
            // one that finds no places.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the first search's marker still stands at the centre of the Gaode map
        View map = main.findViewById(R.id.gaode_map);
        // The tap opens the panel of the first search's marker, which the empty second search has
        // left drawn.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_dialog).getVisibility());
        assertEquals("黄鹤楼", ((TextView) main.findViewById(R.id.tv_dialog_title)).getText().toString());

        // a new map screen in the same process draws those markers again: so are they tappable
        MainActivity again = startMain();
        View againMap = again.findViewById(R.id.gaode_map);
        tap(againMap, againMap.getWidth() / 2f, againMap.getHeight() / 2f - 4);
        assertEquals("黄鹤楼", ((TextView) again.findViewById(R.id.tv_dialog_title)).getText().toString());
    }
}
