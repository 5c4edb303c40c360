/*
 * Drives the offline-map screens under Robolectric, from the person hub down to the files they
 * leave on external storage. One test downloads, pauses, continues and deletes a city package on
 * the AMap screen, checking the partial and finished files at each step. Another picks an
 * OpenStreetMap area around a simulated Wuhan fix, recomputes the expected tiles here from the
 * map's projection, and matches them against the size estimate and the zip's entries, then shares
 * and deletes the zip. The last two check which zoom levels are offered, and that queued areas
 * stay one row each through rotation, pausing and deletion. Shared helpers navigate from the hub,
 * read list rows, and advance the clock before taps.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static com.syvetia.gvg.activity.MainActivityTest.viewWithText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.openmap.DownloadEntity;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.DBHelperOpenDownload;
import com.syvetia.gvg.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Offline maps, from the person hub's 离线地图管理. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // the storage root on this run's external storage (FileUtils keeps the root across tests)
        FileUtils.updateRootPath(Environment.getExternalStorageDirectory() + "/GVG/");
        Debounce.reset();
    }

    @Test
    public void amapCityIsDownloadedPausedContinuedAndDeleted() throws Exception {
        // The test then expects the city files directly under getOffLineGaodePath(), which is
        // where part and done point.
        MapsInitializer.sdcardDir = FileUtils.getOffLineGaodePath() + "/"; // as the main map sets it
        OffLineGaodeMapActivity a = fromHub(R.id.ll_gaode, OffLineGaodeMapActivity.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling lets the city list fill before the tab is switched.
        looper.idle();
        a.findViewById(R.id.rb_city_list).performClick();
        ExpandableListView cities = a.findViewById(R.id.list_city_list);
        // a province of several cities, listed after the municipalities, keeps its own group
        OfflineMapProvince last = (OfflineMapProvince) cities.getExpandableListAdapter().getGroup(cities.getExpandableListAdapter().getGroupCount() - 1);
        assertEquals("河南省", last.getProvinceName());
        // The .tmp file stands for a download in progress and the .dat file for a finished one, so
        // the pair tells each state apart.
        File part = new File(FileUtils.getOffLineGaodePath(), "027.dat.tmp");
        File done = new File(FileUtils.getOffLineGaodePath(), "027.dat");

        cityAction(cities, "下载").performClick();
        // This runs at most ten main-looper tasks, stopping once the partial file appears, so the
        // pause lands mid-download rather than after completion. If the file never appears, the
        // assertion after the pause fails.
        for (int i = 0; i < 10 && !part.exists(); i++) {
            looper.runOneTask();
        }
        // cityAction also asserts the label, so each step checks that the button has moved on from
        // 下载 to 暂停 and then to 继续.
        cityAction(cities, "暂停").performClick();
        looper.idle();
        // Once paused, some bytes are on disk and no finished file exists.
        assertTrue(part.length() > 0 && !done.exists());
        cityAction(cities, "继续").performClick();
        looper.idle();
        assertTrue(done.exists() && !part.exists());

        a.findViewById(R.id.rb_download).performClick();
        ListView downloaded = a.findViewById(R.id.list_download);
        // A fresh view of row 0, the only downloaded city, so its state text reflects the adapter
        // as it is now.
        View row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_city_state)).getText().toString());
        row.findViewById(R.id.btn_delete).performClick();
        // Deletion waits for this confirmation, so nothing is removed until the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertFalse(done.exists());
        assertEquals(0, downloaded.getAdapter().getCount());
    }

    @Test
    public void tileAreaIsEstimatedDownloadedListedSharedAndDeleted() throws Exception {
        // a GPS fix in Wuhan: the area picker opens on it
        Application app = RuntimeEnvironment.getApplication();
        // The permission must be in place before the service starts, or the simulated fix below
        // has no listener to reach.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(30.5402, 114.3650));
        OffLineOpenListActivity a = fromHub(R.id.ll_open_street, OffLineOpenListActivity.class);
        click(viewWithText(a.getWindow().getDecorView(), "添加离线区域"));
        // The area picker is started for its result, and its intent is taken here so the picker
        // can be built with the extras the list screen gave it.
        Intent pick = shadowOf(a).getNextStartedActivity();
        OffLineOpenMapChoiceActivity choice = Robolectric.buildActivity(OffLineOpenMapChoiceActivity.class, pick).setup().get();
        // Idling lets the picker centre its map on the fix before the level dialog reads the map's
        // zoom.
        shadowOf(Looper.getMainLooper()).idle();
        click(viewWithText(choice.getWindow().getDecorView(), "下载此区域"));
        Dialog d = ShadowDialog.getLatestDialog();
        // zoom 14 offers levels 13..18 in rows of four, 13..17 ticked: untick 17
        ((ViewGroup) ((ViewGroup) d.findViewById(R.id.tableLayout)).getChildAt(1)).getChildAt(0).performClick();

        // The map's current viewport is what gets downloaded, so the expected tiles are computed
        // from its corners.
        MapView map = (MapView) ((ViewGroup) choice.findViewById(R.id.ll_map)).getChildAt(0);
        Set<String> tiles = new TreeSet<>();
        // For each kept level from 13 to 16, the top-left pixel (0,0) and bottom-right pixel
        // (width,height) are turned into tile indices, and every x,y between them is added. The
        // TreeSet removes duplicates and sorts the names, so it can be compared for equality with
        // the zip's entry set.
        for (int z = 13; z <= 16; z++) {
            Point nw = tile(map.getProjection().fromPixels(0, 0), z);
            Point se = tile(map.getProjection().fromPixels(map.getWidth(), map.getHeight()), z);
            for (int x = nw.x; x <= se.x; x++) {
                for (int y = nw.y; y <= se.y; y++) {
                    // Entry names follow the layout Mapnik/z/x/y.png, which the zip must reproduce
                    // exactly.
                    tiles.add("Mapnik/" + z + "/" + x + "/" + y + ".png");
                }
            }
        }
        String estimate = ((TextView) d.findViewById(R.id.txtSize)).getText().toString();
        // Only the file count is checked against tiles.size(); the size that follows is not. The
        // message shows the actual text if the check fails.
        assertTrue(estimate, estimate.startsWith("文件数:" + tiles.size() + "，大小约:"));
        ((EditText) d.findViewById(R.id.dtFileName)).setText("东湖");
        d.findViewById(R.id.tv_sure).performClick();
        // The picker's result intent is handed back to the list screen as the system would on
        // return.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        // The package name is built from the chosen name, the map type and the minimum and maximum
        // levels, here 13 and 16.
        File zip = new File(FileUtils.getOffLineOpenStreetPath(), "东湖_OpenStreetMap_13_16.zip");
        ListView list = a.findViewById(R.id.listView);
        // the row shown starts its download; done, it is the package file
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && !text(list, R.id.txtSize).equals("-- MB")));
        // The row shows the name and its levels as 层级:min_max.
        assertEquals("东湖 层级:13_16", text(list, R.id.txtContent) + " " + text(list, R.id.txtLevel));
        Set<String> entries = new TreeSet<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                entries.add(e.getName());
            }
        }
        // Exact equality means the zip has no missing tile and no extra one.
        assertEquals(tiles, entries);

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnSend).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, in the way a chooser
        // does, so the stream is read from the inner intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's content provider authority rather than as a file
        // path.
        assertEquals("content://com.syvetia.gvg.provider", uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            // Reading the URI through the resolver must give the zip's bytes unchanged.
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }
        row.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion removes both the package file and the row.
        assertTrue(waitFor(() -> !zip.exists() && list.getAdapter().getCount() == 0));
    }

    @Test
    public void areaChoiceAtZoom15OffersLevelsUpTo18() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built directly with only the mapType extra, so no hub navigation or GPS fix is involved.
        OffLineOpenMapChoiceActivity choice = Robolectric.buildActivity(OffLineOpenMapChoiceActivity.class,
                new Intent(app, OffLineOpenMapChoiceActivity.class).putExtra("mapType", "OpenStreetMap")).setup().get();
        ((MapView) ((ViewGroup) choice.findViewById(R.id.ll_map)).getChildAt(0)).getController().setZoom(15);
        click(viewWithText(choice.getWindow().getDecorView(), "下载此区域"));
        // levels 14..18
        TableLayout levels = ShadowDialog.getLatestDialog().findViewById(R.id.tableLayout);
        // With rows of four, levels 14 to 17 fill the first row and 18 sits alone in the second,
        // so the last checkbox of the last row must read 18.
        TableRow last = (TableRow) levels.getChildAt(levels.getChildCount() - 1);
        assertEquals("18", ((CheckBox) last.getChildAt(last.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void pendingDownloadsStayOneEachThroughRotationPauseAndDeletingAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no network: the downloads stay pending
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // a folder of previews, many sharing a time
        for (int i = 0; i < 100; i++) {
            // i % 3 takes only the values 0, 1 and 2, so the 100 files share three timestamps one
            // second apart, with 34, 33 and 33 files on each.
            File f = new File(FileUtils.getOffLineOpenStreetPath(), i + ".png");
            assertTrue(f.createNewFile() && f.setLastModified(1_600_000_000_000L + i % 3 * 1000));
        }
        // opened with a chosen area, then rotated
        ActivityController<OffLineOpenListActivity> c = Robolectric.buildActivity(OffLineOpenListActivity.class,
                area("甲").setClass(app, OffLineOpenListActivity.class)).setup();
        // Recreating the activity with the same launch intent must not queue the area a second
        // time, so the count stays at 1.
        c.recreate();
        OffLineOpenListActivity a = c.get();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // 甲 paused stays paused when 乙 and 丙 are added
        add(a, "乙");
        // Row 0 is 甲; it is paused between the two additions.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnStartStop).performClick();
        add(a, "丙");
        // After 丙 is added, 甲's button still offers 继续, so the addition did not restart it.
        assertEquals("继续", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btnStartStop)).getText().toString());
        // deleting 乙 leaves 甲's downloaded tiles
        DBHelperOpenDownload db = new DBHelperOpenDownload(a);
        // The first stored entry is taken as 甲's, and its temp folder is where its tiles would be
        // written.
        DownloadEntity first = db.getMainAll("OpenStreetMap").get(0);
        db.close();
        File tile = new File(first.pTempFolder, "13/6698/3372.png");
        // A tile is planted by hand, because with no network none is downloaded.
        assertTrue(tile.getParentFile().mkdirs() && tile.createNewFile());
        // Row 1 is 乙; deleting it must not touch another area's temp folder. The last two
        // deletions then empty the list one row at a time.
        delete(list, 1);
        assertTrue(tile.exists());
        delete(list, 0);
        delete(list, 0);
    }

    /** A chosen area as the area picker returns it. */
    private static Intent area(String name) {
        // Zoom runs from 13 to 14 over the box given as north 30.56, east 114.38, south 30.52,
        // west 114.34. The cast picks the Serializable overload of putExtra.
        return new Intent().putExtra("mapType", "OpenStreetMap").putExtra("name", name).putExtra("zoomMin", 13)
                .putExtra("zoomMax", 14).putExtra("box", (Serializable) new BoundingBoxE6(30.56, 114.38, 30.52, 114.34));
    }

    /** Adds an area through 添加离线区域. */
    private static void add(OffLineOpenListActivity a, String name) {
        click(viewWithText(a.getWindow().getDecorView(), "添加离线区域"));
        // The picker screen is never built; its answer is fed straight back for the intent the
        // button started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, area(name));
    }

    /** Deletes the given row of the list and waits until it is gone. */
    private static void delete(ListView list, int row) throws InterruptedException {
        // The expected count is taken before the click, so the wait checks that exactly one row
        // went.
        int n = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == n));
    }

    /** The screen the hub's 离线地图管理 row and then the given row open. */
    private static <T extends Activity> T fromHub(int row, Class<T> screen) {
        // The hub's row starts the map list screen, whose given row then starts the target screen.
        // Each screen is built from the intent its predecessor started.
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person.findViewById(R.id.ll_offline_manage));
        OffLineMapListActivity maps = Robolectric.buildActivity(OffLineMapListActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        click(maps.findViewById(row));
        return Robolectric.buildActivity(screen, shadowOf(maps).getNextStartedActivity()).setup().get();
    }

    /** The action button of the first city in 全部城市, which must read text. */
    private static Button cityAction(ExpandableListView cities, String text) {
        // This takes the first child of group 0. Asserting 武汉市 makes the test fail if the list
        // order changes, rather than tapping a different city.
        View row = cities.getExpandableListAdapter().getChildView(0, 0, false, null, cities);
        Button action = row.findViewById(R.id.btn_action);
        assertEquals("武汉市", ((TextView) row.findViewById(R.id.tv_city_name)).getText().toString());
        assertEquals(text, action.getText().toString());
        return action;
    }

    private static String text(ListView list, int id) {
        // Each call makes a fresh view for row 0, so the text reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static Point tile(IGeoPoint p, int zoom) {
        Point px = TileSystem.LatLongToPixelXY(p.getLatitude(), p.getLongitude(), zoom, null);
        // Integer division turns a pixel into the tile that contains it; with a tile size of 256,
        // pixel x 1000 falls in tile 3.
        return new Point(px.x / TileSystem.getTileSize(), px.y / TileSystem.getTileSize());
    }

    private static void click(View v) {
        // A second's advance keeps a tap from being taken as a repeat of the previous one and
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }
}
