/*
 * Tests the main screen's maps against a fake position at HERE, fed in by a started GpsService.
 * The tests cover the first launch through the welcome agreement, searches that must stay drawn
 * when the base map is switched, new searches that replace the old markers on OpenStreetMap, and
 * marking a site from a search result. They also cover the Gaode camera following fixes until a
 * drag, and the distance shown for a saved site. tapGaode turns a map coordinate into a screen
 * point by Web Mercator math around the camera, and switchMap runs the ChangeMapActivity round
 * trip in the order Android uses. The search singleton and the site database outlive each test, so
 * @Before clears both.
 */
package com.syvetia.gvg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.GPSUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    /** The user stands where the map (GCJ-02) shows 武汉大学. */
    private static final LatLng HERE = GPSUtil.getLocalLatLngReverse(new LatLng(30.5397, 114.3647));
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The search results and the site database (on the external storage of the first test) outlive a test. */
    @Before
    public void forgetLastSearchAndSites() {
        // Clears the singleton's search results and deletes every saved site before each test.
        ReviewMarkersInMapUtil.getInstance().setSearchDatas(null);
        DBHelperSite db = new DBHelperSite(mApp);
        db.deleteAll();
        db.close();
    }

    /** GpsService started as the app starts it, and a GPS fix at HERE. */
    private void fixWithService(Intent service) {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is built from the intent passed in, which may be the one the welcome screen
        // started, and is given one start command before the fix arrives.
        Robolectric.buildService(GpsService.class, service).create().startCommand(0, 1);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(HERE.latitude, HERE.longitude));
        // The fix is delivered through the shadow LocationManager; running the main looper lets
        // the service and any listeners handle it before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A site saved at lat, lng, drawn on the map. */
    private void siteAt(double lat, double lng) {
        // Turns on the preference that draws saved sites on the map; without it the site saved
        // below would have no marker to tap.
        SpUtils.putKeyBoolean(Constants.KEY_SITE_MARK_TO_MAP, true);
        Site site = new Site();
        site.name = "样点";
        // Coordinates are stored as strings, so the doubles are turned into their text form.
        site.lat = lat + "";
        site.lng = lng + "";
        DBHelperSite db = new DBHelperSite(mApp);
        db.save(site);
        db.close();
    }

    /** Taps the site drawn at the GPS point lat, lng once its marker is there; returns the panel's distance line. */
    private static String siteDistanceLine(Activity main, double lat, double lng) throws InterruptedException {
        // Taps until the panel opens, because the site marker may not be drawn yet. The site's GPS
        // point is turned into its map coordinate first, since the map draws in that system.
        assertTrue(ServerRule.waitFor(() -> {
            tapGaode(main, GPSUtil.getLocalLatLng(new LatLng(lat, lng)));
            return main.findViewById(R.id.ll_dialog).getVisibility() == View.VISIBLE;
        }));
        return text(main, R.id.tv_dialog_distance);
    }

    /** A tap on the Gaode map a few pixels above the map point p. */
    private static void tapGaode(Activity main, LatLng p) {
        MapView map = main.findViewById(R.id.gaode_map);
        CameraPosition camera = map.getMap().getCameraPosition();
        // Pixels per degree of longitude: the Mercator world is 256·2^zoom pixels wide over 360
        // degrees. At zoom 17 that is 256·131072/360 ≈ 93207 pixels per degree.
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        // The screen x is the map centre plus the longitude difference from the camera target
        // times that scale.
        float x = (float) (map.getWidth() / 2.0 + (p.longitude - camera.target.longitude) * scale);
        // Screen y grows downward, so the projected latitude difference is subtracted from the
        // centre. The further 4 pixels move the tap just above the point, where its marker is hit.
        float y = (float) (map.getHeight() / 2.0 - (mercator(p.latitude) - mercator(camera.target.latitude)) * scale) - 4;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double mercator(double lat) {
        // Mercator y expressed in degrees so it shares the longitude scale. Latitude 0 gives 0,
        // and latitude 30 gives ln(tan 60°) ≈ 0.5493 radians ≈ 31.47°.
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a base map on ChangeMapActivity and comes back to the map, as Android runs it. */
    private static void switchMap(MainActivity main, int row) throws Exception {
        // The activity is paused before choiceMap starts the picker and resumed after the result,
        // the same order Android uses when another screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        main.choiceMap(null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity changeMap = Robolectric.buildActivity(ChangeMapActivity.class, started.intent).setup().get();
        Debounce.reset();
        // The Debounce reset just before lets this click through even when switches follow each
        // other quickly.
        changeMap.findViewById(row).performClick();
        // The picker's result intent goes back through receiveResult; the result code is taken as
        // RESULT_OK without reading the picker's own code.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(changeMap).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherAgreementAndPermissionsOpenTheMapOnTheFixWithItsAddress() throws Exception {
        // Every permission the welcome screen asks for is granted up front, so its start runs
        // without a permission prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_PROFILE", Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        siteAt(HERE.latitude, HERE.longitude);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Before the agreement is accepted, no service has been started yet.
        assertNull(shadowOf(mApp).peekNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // Agreeing starts the app's GpsService, and that very intent is used to run it and give it
        // the fix at HERE.
        fixWithService(shadowOf(mApp).getNextStartedService());
        // After two more seconds on the main looper, the welcome screen has started MainActivity
        // and is finishing, as the next two checks expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = MainActivityTest.startMain();
        MapView map = main.findViewById(R.id.gaode_map);
        // The camera target is the map form of the fix, so it matches the GCJ-02 point within 1e-5
        // degrees.
        assertEquals(30.5397, map.getMap().getCameraPosition().target.latitude, 1e-5);
        assertEquals(114.3647, map.getMap().getCameraPosition().target.longitude, 1e-5);
        // a site on the spot gives the address of the place there
        assertTrue(siteDistanceLine(main, HERE.latitude, HERE.longitude).endsWith("，湖北省武汉市武昌区八一路299号武汉大学附近"));
    }

    @Test
    public void mapSearchButtonSearchesAndResultsStayAcrossMapSwitches() throws Exception {
        fixWithService(new Intent(mApp, GpsService.class));
        MainActivity main = MainActivityTest.startMain();
        ((TextView) main.findViewById(R.id.et_search)).setText("黄鹤楼");
        Debounce.reset();
        // Clicks the view showing the search label rather than using the keyboard's search action.
        MainActivityTest.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_search)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> results = ReviewMarkersInMapUtil.getInstance().getSearchDatas();
        assertTrue(results.size() > 0);

        // two switches: the second map is one that has not drawn them yet
        switchMap(main, R.id.ll_google);
        switchMap(main, R.id.ll_hd);
        // The OpenStreetMap overlay holds one marker for each stored search result.
        assertEquals(results.size(), osmMarkers(main).size());

        // back on the Gaode map the first result is drawn at the centre and opens its panel
        switchMap(main, R.id.ll_gaode);
        // The first result is drawn at the camera target, so a tap there opens that result's
        // panel.
        tapGaode(main, ((MapView) main.findViewById(R.id.gaode_map)).getMap().getCameraPosition().target);
        assertEquals("黄鹤楼", text(main, R.id.tv_dialog_title));
    }

    @Test
    public void secondSearchOnOpenStreetMapReplacesTheFirstOnesMarkers() throws Exception {
        fixWithService(new Intent(mApp, GpsService.class));
        MainActivity main = MainActivityTest.startMain();
        switchMap(main, R.id.ll_hd);
        List<String> titles = new ArrayList<>();
        // After each search, the overlay holds exactly as many markers as the singleton has
        // results. titles is cleared each time, so after the loop it holds only the second
        // search's titles.
        for (String query : new String[]{"大学", "医院"}) {
            EditText search = main.findViewById(R.id.et_search);
            search.setText(query);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shadowOf(Looper.getMainLooper()).idle();
            ItemizedIconOverlay<?> drawn = osmMarkers(main);
            titles.clear();
            for (int i = 0; i < drawn.size(); i++) {
                titles.add(drawn.getItem(i).getTitle());
            }
            assertEquals(ReviewMarkersInMapUtil.getInstance().getSearchDatas().size(), titles.size());
        }
        assertTrue(titles.size() > 0);
        // No title left from the first search may remain; the titles list is the failure message.
        assertTrue(titles.toString(), titles.stream().noneMatch(t -> t.endsWith("大学")));
    }

    /** The markers drawn on the OpenStreetMap base map. */
    private static ItemizedIconOverlay<?> osmMarkers(MainActivity main) {
        // The OpenStreetMap fragment is taken as the third fragment in the manager, and its
        // osmdroid MapView as the first child of ll_open_street_map.
        ViewGroup osm = main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.ll_open_street_map);
        Overlay drawn = ((org.osmdroid.views.MapView) osm.getChildAt(0)).getOverlays().stream()
                .filter(o -> o instanceof ItemizedIconOverlay).findFirst().get();
        return (ItemizedIconOverlay<?>) drawn;
    }

    @Test
    public void siteMarkedFromASearchResultIsSavedWhereThePlaceIs() throws Exception {
        fixWithService(new Intent(mApp, GpsService.class));
        MainActivity main = MainActivityTest.startMain();
        Intent[] started = new Intent[2];
        // The same search and tap run twice, so both panel buttons are pressed on the same first
        // result: the marker button first, then the image button.
        for (int i = 0; i < 2; i++) {
            EditText search = main.findViewById(R.id.et_search);
            search.setText("黄鹤楼");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shadowOf(Looper.getMainLooper()).idle();
            tapGaode(main, ((MapView) main.findViewById(R.id.gaode_map)).getMap().getCameraPosition().target);
            Debounce.reset();
            main.findViewById(i == 0 ? R.id.ll_dialog_marker : R.id.ll_dialog_image).performClick();
            started[i] = shadowOf(main).getNextStartedActivity();
        }
        PoiItem place = (PoiItem) ReviewMarkersInMapUtil.getInstance().getSearchDatas().get(0);
        // The marker button opens the form with editState 3 and the image button with editState 1;
        // the 0 default makes a missing extra fail.
        assertEquals(3, started[0].getIntExtra("editState", 0));
        assertEquals(1, started[1].getIntExtra("editState", 0));
        // Both buttons pass the same lat and lon exactly, with a delta of 0.
        assertEquals(started[0].getDoubleExtra("lat", 0), started[1].getDoubleExtra("lat", 0), 0);
        assertEquals(started[0].getDoubleExtra("lon", 0), started[1].getDoubleExtra("lon", 0), 0);

        // The form opened by the marker button saves a site when done is clicked, and that first
        // saved site must lie at the search result's own point within 1e-5 degrees.
        Activity form = Robolectric.buildActivity(ManualCollectionActivity.class, started[0]).setup().get();
        Debounce.reset();
        form.findViewById(R.id.btn_done).performClick();
        DBHelperSite db = new DBHelperSite(mApp);
        LatLng drawn = db.queryAll().get(0).getLatLng();
        db.close();
        assertEquals(place.getLatLonPoint().getLatitude(), drawn.latitude, 1e-5);
        assertEquals(place.getLatLonPoint().getLongitude(), drawn.longitude, 1e-5);
    }

    @Test
    public void gaodeMapFollowsEachFixUntilTheUserDragsIt() throws Exception {
        fixWithService(new Intent(mApp, GpsService.class));
        MainActivity main = MainActivityTest.startMain();
        MapView map = main.findViewById(R.id.gaode_map);
        LatLng dragged = null;
        for (int step = 1; step <= 3; step++) {
            // Each step moves the fix 0.01 degree further north of HERE.
            LatLng fix = new LatLng(HERE.latitude + 0.01 * step, HERE.longitude);
            // Three seconds pass on the main looper before each new fix is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(fix.latitude, fix.longitude));
            shadowOf(Looper.getMainLooper()).idle();
            LatLng camera = map.getMap().getCameraPosition().target;
            // Until the drag, the camera follows each fix's map coordinate. After the drag in step
            // 2, step 3 expects the camera to stay where the drag left it.
            assertEquals(dragged != null ? dragged.latitude : GPSUtil.getLocalLatLng(fix).latitude, camera.latitude, 1e-6);
            if (step == 2) {
                // the user drags the map: the next fix leaves the camera where it was put
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    // A drag from y 100 down to y 300 at x 100: the down event is at 100, and the
                    // move and up events are at 300.
                    map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, action == MotionEvent.ACTION_DOWN ? 100 : 300, 0));
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The camera target right after the drag is what the next fix must leave in place.
                dragged = map.getMap().getCameraPosition().target;
            }
        }
    }

    @Test
    public void siteMarkerPanelGivesTheDistanceFromTheUser() throws Exception {
        // a site 0.00135 degrees (150 m) north of the user
        siteAt(HERE.latitude + 0.00135, HERE.longitude);
        fixWithService(new Intent(mApp, GpsService.class));
        MainActivity main = MainActivityTest.startMain();
        String line = siteDistanceLine(main, HERE.latitude + 0.00135, HERE.longitude);
        // The number is read from the third character up to 米. 0.00135 degrees of latitude is
        // about 0.00135 × 111195 m ≈ 150.1 m, with half a metre allowed.
        assertEquals(150.1, Double.parseDouble(line.substring(2, line.indexOf('米'))), 0.5);
    }
}
