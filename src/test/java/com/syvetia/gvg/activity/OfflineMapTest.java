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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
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
        MapsInitializer.sdcardDir = FileUtils.getOffLineGaodePath() + "/"; // as the main map sets it
        OffLineGaodeMapActivity a = fromHub(R.id.ll_gaode, OffLineGaodeMapActivity.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        a.findViewById(R.id.rb_city_list).performClick();
        ExpandableListView cities = a.findViewById(R.id.list_city_list);
        File part = new File(FileUtils.getOffLineGaodePath(), "027.dat.tmp");
        File done = new File(FileUtils.getOffLineGaodePath(), "027.dat");

        cityAction(cities, "下载").performClick();
        for (int i = 0; i < 10 && !part.exists(); i++) {
            looper.runOneTask();
        }
        cityAction(cities, "暂停").performClick();
        looper.idle();
        assertTrue(part.length() > 0 && !done.exists());
        cityAction(cities, "继续").performClick();
        looper.idle();
        assertTrue(done.exists() && !part.exists());

        a.findViewById(R.id.rb_download).performClick();
        ListView downloaded = a.findViewById(R.id.list_download);
        View row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_city_state)).getText().toString());
        row.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertFalse(done.exists());
        assertEquals(0, downloaded.getAdapter().getCount());
    }

    @Test
    public void tileAreaIsEstimatedDownloadedListedSharedAndDeleted() throws Exception {
        // a GPS fix in Wuhan: the area picker opens on it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(30.5402, 114.3650));
        OffLineOpenListActivity a = fromHub(R.id.ll_open_street, OffLineOpenListActivity.class);
        click(viewWithText(a.getWindow().getDecorView(), "添加离线区域"));
        Intent pick = shadowOf(a).getNextStartedActivity();
        OffLineOpenMapChoiceActivity choice = Robolectric.buildActivity(OffLineOpenMapChoiceActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(viewWithText(choice.getWindow().getDecorView(), "下载此区域"));
        Dialog d = ShadowDialog.getLatestDialog();
        // zoom 14 offers levels 13..18 in rows of four, 13..17 ticked: untick 17
        ((ViewGroup) ((ViewGroup) d.findViewById(R.id.tableLayout)).getChildAt(1)).getChildAt(0).performClick();

        MapView map = (MapView) ((ViewGroup) choice.findViewById(R.id.ll_map)).getChildAt(0);
        Set<String> tiles = new TreeSet<>();
        for (int z = 13; z <= 16; z++) {
            Point nw = tile(map.getProjection().fromPixels(0, 0), z);
            Point se = tile(map.getProjection().fromPixels(map.getWidth(), map.getHeight()), z);
            for (int x = nw.x; x <= se.x; x++) {
                for (int y = nw.y; y <= se.y; y++) {
                    tiles.add("Mapnik/" + z + "/" + x + "/" + y + ".png");
                }
            }
        }
        String estimate = ((TextView) d.findViewById(R.id.txtSize)).getText().toString();
        assertTrue(estimate, estimate.startsWith("文件数:" + tiles.size() + "，大小约:"));
        ((EditText) d.findViewById(R.id.dtFileName)).setText("东湖");
        d.findViewById(R.id.tv_sure).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        File zip = new File(FileUtils.getOffLineOpenStreetPath(), "东湖_OpenStreetMap_13_16.zip");
        ListView list = a.findViewById(R.id.listView);
        // the row shown starts its download; done, it is the package file
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && !text(list, R.id.txtSize).equals("-- MB")));
        assertEquals("东湖 层级:13_16", text(list, R.id.txtContent) + " " + text(list, R.id.txtLevel));
        Set<String> entries = new TreeSet<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                entries.add(e.getName());
            }
        }
        assertEquals(tiles, entries);

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnSend).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.syvetia.gvg.provider", uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }
        row.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !zip.exists() && list.getAdapter().getCount() == 0));
    }

    /** The screen the hub's 离线地图管理 row and then the given row open. */
    private static <T extends Activity> T fromHub(int row, Class<T> screen) {
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person.findViewById(R.id.ll_offline_manage));
        OffLineMapListActivity maps = Robolectric.buildActivity(OffLineMapListActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        click(maps.findViewById(row));
        return Robolectric.buildActivity(screen, shadowOf(maps).getNextStartedActivity()).setup().get();
    }

    /** The action button of the first city in 全部城市, which must read text. */
    private static Button cityAction(ExpandableListView cities, String text) {
        View row = cities.getExpandableListAdapter().getChildView(0, 0, false, null, cities);
        Button action = row.findViewById(R.id.btn_action);
        assertEquals("武汉市", ((TextView) row.findViewById(R.id.tv_city_name)).getText().toString());
        assertEquals(text, action.getText().toString());
        return action;
    }

    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static Point tile(IGeoPoint p, int zoom) {
        Point px = TileSystem.LatLongToPixelXY(p.getLatitude(), p.getLongitude(), zoom, null);
        return new Point(px.x / TileSystem.getTileSize(), px.y / TileSystem.getTileSize());
    }

    private static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }
}
