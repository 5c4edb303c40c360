/*
 * Robolectric tests of the track list that MainActivity opens. Each test writes its own track
 * folders with track(), starts MainActivity with AutoRecordService bound through startMain, opens
 * AutoRemarkListActivity through openList and acts on its track's row with choose. The tests check
 * the row's time after a photo is deleted, that continuing a track records new points with its
 * code, that the map keeps the track after MainActivity stops right after a continue, that a
 * hundred tracks are listed, and that an empty track can be continued. setUp derives mName and
 * mCode from the nanosecond clock, and row() finds the track by that name. The shared helpers come
 * from TrackRecordTest, whose prepare resets AutoRecordUtil's state and logs in before each test.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static com.syvetia.gvg.activity.TrackRecordTest.click;
import static com.syvetia.gvg.activity.TrackRecordTest.rows;
import static com.syvetia.gvg.activity.TrackRecordTest.started;
import static com.syvetia.gvg.activity.TrackRecordTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.service.AutoRecordService;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.view.CameraSurfacePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The track list that MainActivity's 采集列表 opens, each test on tracks of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackRecordTest.FocusingCamera.class)
public class TrackListTest {
    /**
     * One server serves the whole class; prepare registers and logs in a new phone against it
     * before each test.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();
    private String mName;
    private String mCode;

    @Before
    public void setUp() throws Exception {
        TrackRecordTest.prepare(server);
        // The remainder keeps the suffix to at most five digits: a clock ending in 12345 gives the
        // name list12345 and the code L12345.
        long n = System.nanoTime() % 100000;
        mName = "list" + n;
        mCode = "L" + n;
    }

    @After
    public void tearDown() {
        AutoRecordUtil.getInstance().recordStateListener = null; // its MainActivity ends with the test
    }

    @Test
    public void listShowsTheNewestPointAfterAPhotoDelete() throws Exception {
        // The track has two points, one second apart.
        String dir = track(2);
        ActivityController<MainActivity> main = startMain();
        choose(openList(main), 3); // 照片回看
        deletePhoto(dir, 0); // the oldest photo

        // A fresh MainActivity opens the list again, so the row is built from the track as the
        // delete left it.
        AutoRemarkListActivity again = openList(startMain());
        ListView list = again.findViewById(R.id.listView);
        // row(again) finds this track's position, and getView with no view to reuse binds that row
        // anew.
        TextView time = list.getAdapter().getView(row(again), null, list).findViewById(R.id.tv_time);
        // After the oldest of the two points is deleted, the row must show the remaining point's
        // time, the one ending in :01.
        assertEquals(again.getString(R.string.time_x, "2026-12-17 10:00:01"), time.getText().toString());
    }

    @Test
    public void continueFromTheListRecordsIntoTheTrackWithItsCode() throws Exception {
        // The track starts with one point, so the continue adds the second row and RecordActivity
        // the third.
        String dir = track(1);
        ActivityController<MainActivity> main = startMain();
        continueFromList(main);
        CameraSurfacePreview small = TrackRecordTest.smallWindow();
        // As in TrackRecordTest.start, the floating preview's surface is created by hand before
        // the first new row is expected.
        small.surfaceCreated(small.getHolder());
        assertTrue(until(() -> rows(dir).size() == 2));

        small.performClick(); // the floating window opens RecordActivity, which reads KEY_CYXDM
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started(RecordActivity.class)).setup().get();
        CameraSurfacePreview preview = record.findViewById(R.id.camera_preview);
        preview.surfaceCreated(preview.getHolder());
        assertTrue(until(() -> rows(dir).size() == 3));
        // Index 2 is the third stored point; its first column must hold this test's code.
        assertEquals(mCode, rows(dir).get(2)[0]);
    }

    @Test
    public void leavingTheMapRightAfterAContinueKeepsTheTrackShown() throws Exception {
        String dir = track(1);
        ActivityController<MainActivity> main = startMain();
        continueFromList(main);
        main.pause().stop(); // before the first shot: MainActivity stops the recording
        // Two seconds of app clock pass, which is when a shot would otherwise have come.
        TrackRecordTest.run(2);
        // The continued track stays the history track the map shows, with its markers on.
        assertEquals(dir, ReviewMarkersInMapUtil.getInstance().getHistoryRootPath());
        assertTrue(ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers);
        assertFalse(ShadowToast.showedToast(main.get().getString(R.string.toast_auto_focus_failed))); // no start after the stop
    }

    @Test
    public void manyTracksSharingTheirTimesAreListed() throws Exception {
        // last keeps the base name, so the loop names the tracks list12345_0 to list12345_99 for a
        // base of list12345.
        String last = mName;
        for (int i = 0; i < 100; i++) {
            mName = last + "_" + i;
            // i % 3 + 1 cycles through 1, 2 and 3 points, so every track's newest time is one of
            // three values.
            track(i % 3 + 1); // three newest times among a hundred tracks
        }
        // openList waits for mName as the loop left it, the _99 track; row's trailing space keeps
        // _9 from matching it.
        ListView shown = openList(startMain()).findViewById(R.id.listView);
        // At least, not exactly, 100: tracks written by other tests may also be listed.
        assertTrue(shown.getAdapter().getCount() >= 100);
    }

    @Test
    public void continuingATrackWithNoPointsRecordsIntoIt() throws Exception {
        // No points are written, but track() still leaves the folder with its Data.db.
        String dir = track(0);
        MainActivity main = startMain().get();
        click(main, R.id.iv_play); // 自动采集, then the name of the track
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordStartActivity start = Robolectric.buildActivity(RecordStartActivity.class, intent).setup().get();
        TrackRecordTest.type(start, R.id.et_cyxdm, mCode);
        TrackRecordTest.type(start, R.id.et_ccmc, mName);
        click(start, R.id.btn_start);
        // The positive button of the dialog RecordStartActivity shows is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续
        ShadowLooper.idleMainLooper(); // the dialog delivers the click through its handler
        // RecordStartActivity's result is handed back to MainActivity, as the system would deliver
        // it.
        shadowOf(main).receiveResult(intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertTrue(waitFor(() -> TrackRecordTest.smallWindow() != null));
        CameraSurfacePreview small = TrackRecordTest.smallWindow();
        small.surfaceCreated(small.getHolder());
        // The first point goes into the folder that already existed, carrying this test's code.
        assertTrue(until(() -> rows(dir).size() == 1));
        assertEquals(mCode, rows(dir).get(0)[0]);
    }

    /** Deletes the photo at position in the review that 照片回看 has started, and lets the delete end. */
    static void deletePhoto(String dir, int position) throws Exception {
        // started() picks up the intent that choosing 照片回看 left behind.
        AutoRecordPhotoActivity photos = Robolectric.buildActivity(AutoRecordPhotoActivity.class,
                started(AutoRecordPhotoActivity.class)).setup().get();
        ListView shown = photos.findViewById(R.id.listView);
        int before = rows(dir).size();
        // The review is ready once it shows one entry for each stored point.
        assertTrue(waitFor(() -> shown.getAdapter().getCount() == before));
        // The long press, the tap on the same position and then iv_right are the steps the review
        // takes to delete that photo.
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, position, position);
        shown.performItemClick(null, position, position);
        click(photos, R.id.iv_right);
        // Up to 500 waits of 20 ms, about ten seconds, until the stored row is gone.
        for (int i = 0; i < 500 && rows(dir).size() == before; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200); // the delete thread has ended, its message is not shown yet
        shown.getAdapter().getView(before - 1, null, shown); // meanwhile the list binds its last row (a scroll)
        // until runs the main looper, so the delete's message is handled, and confirms exactly one
        // row went.
        assertTrue(until(() -> rows(dir).size() == before - 1));
    }

    /** A track folder as recording leaves it: points one second apart with their photos. */
    private String track(int points) throws Exception {
        // The folder is derived from the track's name alone, so a name used twice gives the same
        // folder.
        String dir = FileUtils.getFileDirPathByName(mName);
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        // Opening for writing creates the file before any row is saved, so even track(0) leaves a
        // Data.db that rows() can read.
        db.getWritableDatabase();
        for (int i = 0; i < points; i++) {
            // The photo name and the time both end in i: point 1 ends in 1.jpg and :01. This holds
            // only while points stays below 10.
            String photo = "2026121710000" + i + ".jpg";
            db.saveData("湖北省", "洪山区", mCode, "114.365", "30.5402", "36", "9.0", "2026-12-17 10:00:0" + i,
                    photo, "", "", "左", "");
            // An empty photo file is placed beside the database for each point.
            new File(dir, photo).createNewFile();
        }
        db.close();
        return dir;
    }

    /** MainActivity as MainActivityTest.startMain makes it, with its controller. */
    private static ActivityController<MainActivity> startMain() {
        Intent service = new Intent(RuntimeEnvironment.getApplication(), AutoRecordService.class);
        // The real service's binder is registered, so MainActivity's bindService connects to an
        // AutoRecordService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(AutoRecordService.class, service).create().get().onBind(service));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling delivers the service connection and the work MainActivity posted while starting.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the list from 采集列表 once it shows this test's track. */
    private AutoRemarkListActivity openList(ActivityController<MainActivity> main) throws Exception {
        // Intents started earlier are thrown away, so the one started() finds below is the list's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before are left behind
        }
        MainActivityTest.viewWithText(main.get().getWindow().getDecorView(), main.get().getString(R.string.main_record_list)).performClick();
        AutoRemarkListActivity list = Robolectric.buildActivity(AutoRemarkListActivity.class,
                started(AutoRemarkListActivity.class)).setup().get();
        // Waits until the list's adapter holds this test's track.
        assertTrue(waitFor(() -> row(list) >= 0));
        return list;
    }

    /** Position of this test's track in the list, or -1. */
    private int row(AutoRemarkListActivity list) {
        ListView shown = list.findViewById(R.id.listView);
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            TextView title = shown.getAdapter().getView(i, null, shown).findViewById(R.id.tv_title);
            // The space after the name keeps list1 from matching a title that begins with list12.
            if (title.getText().toString().startsWith(mName + " ")) {
                return i;
            }
        }
        return -1;
    }

    /** Taps this test's track, then an entry of the operations dialog. */
    private void choose(AutoRemarkListActivity list, int entry) {
        ListView shown = list.findViewById(R.id.listView);
        int row = row(list);
        // Tapping the row opens the operations dialog, which is taken as the latest dialog.
        shown.performItemClick(null, row, row);
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // A second of app clock passes before the entry is tapped; the callers use entry 0 for
        // 继续记录 and entry 3 for 照片回看.
        TrackRecordTest.run(1);
        entries.performItemClick(null, entry, entry);
    }

    /** 继续记录 on this test's track: the list hands its intent to the running MainActivity. */
    private void continueFromList(ActivityController<MainActivity> main) throws Exception {
        AutoRemarkListActivity list = openList(main);
        // MainActivity is paused and stopped because the list now covers it.
        main.pause().stop();
        choose(list, 0);
        // The list does not record itself; it starts MainActivity with the track in the intent.
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back).restart().resume(); // singleTask: onNewIntent, then it comes back
        // The continue is under way once AutoRecordService shows its floating window.
        assertTrue(waitFor(() -> TrackRecordTest.smallWindow() != null));
    }
}
