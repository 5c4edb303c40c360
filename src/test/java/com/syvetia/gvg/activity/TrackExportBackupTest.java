/*
 * Builds track folders on disk, opens them through MainActivity's record list, and checks KML
 * export, backup upload, the backup notification and the copy stored by the server. track() writes
 * a Data.db with two points and one sound plus small placeholder files, and points() reads points
 * back from any folder, including the server's copy. Export is first shown to be refused for an
 * unactivated account, and then ExportFileUtil is called directly. The backup tests drive the main
 * looper and poll until the newest point's isBackup reaches 2, then read the notification's views
 * and query the server with a SQL request.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.ExportFileUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.RequestUtil;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** KML export and backup of a track from MainActivity's 采集列表, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackRecordTest.FocusingCamera.class)
public class TrackExportBackupTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // Shared per-test setup from TrackRecordTest, given this class's server.
        TrackRecordTest.prepare(server);
    }

    @Test
    public void exportIsRefusedUnactivatedAndBehindTheGateWritesPointsAndSounds() throws Exception {
        String dir = track("export1", 2); // backed up, as a finished backup leaves its newest point
        AutoRemarkListActivity list = openList();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ListView rows = list.findViewById(R.id.listView);
        int row = row(rows, "export1");
        // Tapping the row opens its action dialog, and item 4 of that dialog's list is the action
        // this test expects to be refused.
        rows.performItemClick(null, row, row);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 4, 4);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refusal, ShadowDialog.getLatestDialog()); // no file-name dialog behind it
        assertEquals(list.getString(R.string.msg_unactivation), shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the alert, and export1.kml is still not written.
        assertFalse(refusal.isShowing());
        assertFalse(new File(FileUtils.getExportFileDirPath("export1"), "export1.kml").exists());

        // behind the gate: what the list calls once it passes
        assertTrue(ExportFileUtil.exportAutoKml(list, dir, "export1"));
        Element doc = new SAXReader().read(new File(FileUtils.getExportFileDirPath("export1"), "export1.kml"))
                .getRootElement().element("Document");
        List<Element> marks = doc.elements("Placemark");
        assertEquals(2, marks.size());
        // The first placemark's coordinates are lng,lat,alt from track()'s first point: 114.365,
        // 30.5402 and 21.0.
        assertEquals("114.365,30.5402,21.0", marks.get(0).element("Point").elementText("coordinates"));
        assertTrue(marks.get(1).elementText("description").contains("<采样线代码=\"A7\"/>"));
        // The sound element keeps the file name and the start position passed to saveSound.
        Element sound = doc.element("sound").element("soundData");
        assertEquals("sound_20261217100002", sound.elementText("录音文件"));
        assertEquals("114.365,30.5402,21.0", sound.element("Point").elementText("开始坐标"));
    }

    @Test
    public void backupStoresTheTrackOnTheServerWithItsNotification() throws Exception {
        String dir = track("backup\"1", 0); // a name with a quote, as the recording screen takes it
        // Where the server keeps the upload: a folder per user id, then the track name with its
        // quote kept.
        File stored = new File("target/stubserver/uploads/" + AccountUtil.getInstance(RuntimeEnvironment.getApplication()).getUserId() + "/backup\"1");
        FileUtils.delDir(stored.getPath(), true); // none left from an earlier run
        AutoRemarkListActivity list = openList();
        ListView rows = list.findViewById(R.id.listView);
        // The backup control is clicked on a freshly built row view.
        View item = rows.getAdapter().getView(row(rows, "backup\"1"), null, rows);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        item.findViewById(R.id.tv_backup).performClick();
        NotificationManager nm = list.getSystemService(NotificationManager.class);
        // the main looper runs a task at a time, so the notification is read before any upload answer
        long deadline = System.currentTimeMillis() + 10_000;
        // The deadline is wall-clock time, and the loop sleeps whenever the looper has nothing
        // queued, so background work can post its next task.
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
        assertEquals("0%", text(nm, R.id.tv_progress));
        assertEquals("backup\"1" + list.getString(R.string.backuping), text(nm, R.id.tv_title));

        // Polled because the upload runs in the background; the backup is done once the newest
        // point reads 2.
        assertTrue(waitFor(() -> points(dir).get(1).isBackup == 2));
        assertEquals("100%", text(nm, R.id.tv_progress));
        assertEquals("backup\"1" + list.getString(R.string.btn_backup_done), text(nm, R.id.tv_title));
        String userId = AccountUtil.getInstance(list).getUserId();
        // Both photos, the recording and the database must reach the server's folder.
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg", "sound_20261217100002", "Data.db"}) {
            assertTrue(name, new File(stored, name).exists());
        }
        assertEquals(2, points(stored.getAbsolutePath()).size());
        // The server's table must hold one row for this user, with the quoted name JSON-escaped in
        // the answer.
        String rowsJson = select("SELECT name, state FROM `file-api`.files_auto_collect WHERE userid=\"" + userId + "\"");
        assertTrue(rowsJson, rowsJson.contains("\"cnt\":1") && rowsJson.contains("\"name\":\"backup\\\"1\""));
    }

    @Test
    public void backupAfterAPhotoDeleteInTheReviewMarksTheNewestPoint() throws Exception {
        // A third point with its own photo is added so that a middle point can be deleted.
        String dir = track("backup2", 0);
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        db.saveData("420100", "420111", "A7", "114.367", "30.542", "23.0", "1.1", "2026-12-17 10:00:21",
                "IMG_3.jpg", "", "", "左", "");
        db.close();
        Files.write(new File(dir, "IMG_3.jpg").toPath(), "bytes of IMG_3.jpg".getBytes());
        AutoRemarkListActivity list = openList();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(null, row(rows, "backup2"), 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 3, 3); // 照片回看
        TrackListTest.deletePhoto(dir, 1); // the middle one: ids 1 and 3 are left

        // Reopened so the list reflects the deletion.
        list = openList();
        ListView again = list.findViewById(R.id.listView);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        again.getAdapter().getView(row(again, "backup2"), null, again).findViewById(R.id.tv_backup).performClick();
        // After the delete, index 1 of the points is id 3, the newest, which the backup must mark.
        assertTrue(waitFor(() -> points(dir).get(1).isBackup == 2));
        NotificationManager nm = list.getSystemService(NotificationManager.class);
        assertEquals("100%", text(nm, R.id.tv_progress));
        assertEquals("backup2" + list.getString(R.string.btn_backup_done), text(nm, R.id.tv_title));
        ListView reopened = openList().findViewById(R.id.listView);
        TextView state = reopened.getAdapter().getView(row(reopened, "backup2"), null, reopened).findViewById(R.id.tv_backup);
        // A freshly built row shows the finished-backup state.
        assertEquals(list.getString(R.string.backup_alreadly), state.getText().toString());
    }

    /** A track folder as recording leaves it: two points with their photos and a voice note. */
    private static String track(String name, int backup) throws Exception {
        File dir = new File(FileUtils.getFileDir(), name);
        dir.mkdirs();
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        db.saveData("420100", "420111", "A7", "114.365", "30.5402", "21.0", "1.5", "2026-12-17 10:00:01",
                "IMG_1.jpg", "", "", "左", "");
        // saveData returns the new row's id, which is used to set isBackup on the newer point
        // only.
        int last = db.saveData("420100", "420111", "A7", "114.366", "30.541", "22.0", "1.2", "2026-12-17 10:00:11",
                "IMG_2.jpg", "", "", "左", "");
        db.saveSound("420100", "420111", "A7", "114.365", "30.5402", "2026-12-17 10:00:02", "21.0", "1.5",
                "114.366", "30.541", "2026-12-17 10:00:09", "22.0", "1.2", "sound_20261217100002");
        db.execSQL("update Data set isBackup=? where id=?", new Object[]{backup, last});
        db.close();
        // Every file the database names is written, so backup finds each one.
        for (String file : new String[]{"IMG_1.jpg", "IMG_2.jpg", "sound_20261217100002"}) {
            Files.write(new File(dir, file).toPath(), ("bytes of " + file).getBytes());
        }
        return dir.getPath();
    }

    /**
     * Opens the Data.db in dir, so it reads either the device's track or the server's copy.
     */
    private static List<com.syvetia.gvg.model.MyOverlayItem> points(String dir) {
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        List<com.syvetia.gvg.model.MyOverlayItem> points = db.getPoint(false);
        db.close();
        return points;
    }

    /** MainActivity → 采集列表, with the tracks loaded. */
    private static AutoRemarkListActivity openList() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // The clock is advanced so the menu tap is not treated as a fast click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        MainActivityTest.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_record_list)).performClick();
        AutoRemarkListActivity list = Robolectric.buildActivity(AutoRemarkListActivity.class,
                TrackRecordTest.started(AutoRemarkListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // Waits for both rows and an enabled list before returning.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0 && rows.isEnabled()));
        return list;
    }

    /** The list position of the track named name. */
    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            // Titles start with the name and a space, so a name is not matched by a longer one
            // that begins with it.
            if (((TextView) v.findViewById(R.id.tv_title)).getText().toString().startsWith(name + " ")) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A text of the backup notification, as its view shows it. */
    private static String text(NotificationManager nm, int id) {
        // Reads the first posted notification by applying its RemoteViews into a throwaway
        // FrameLayout parent.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in's answer to a SELECT, asked as the app asks. */
    private static String select(String sql) throws Exception {
        // The SQL is wrapped as RequestUtil JSON, URL-encoded into the data parameter, and posted
        // with an empty body to the local server.
        String data = URLEncoder.encode(new RequestUtil(Map.of("sql", sql), "post").toJson(), "UTF-8");
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1/yapi/app/data?data=" + data)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute();
        assertNotNull(r.body());
        return r.body().string();
    }
}
