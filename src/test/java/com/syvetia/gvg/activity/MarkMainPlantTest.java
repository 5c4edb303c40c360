/*
 * Tests recording sound on a track point in MarkMainPlantActivity, reached either by tapping the
 * point on the main map or straight from an intent. track() builds a one-point track database,
 * grants recording, and makes every media file report a 4 s length. The tests then read the track
 * database back to check that one sound row was saved and tied to the point. The history-display
 * flag on the shared ReviewMarkersInMapUtil singleton is turned off after each test.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MarkMainPlantTest {

    @After
    public void tearDown() {
        // The singleton outlives the test, so the history display turned on here must not leak
        // into other tests.
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = false;
    }

    @Test
    public void recordingOnTrackPointTappedOnMainMapReachesSoundRecord() throws Exception {
        String root = track();
        // as the track list's "track playback" leaves it
        ReviewMarkersInMapUtil.getInstance().setHistoryRecordDatas(root);
        ReviewMarkersInMapUtil.getInstance().isShowHistoryRecordMarkers = true;
        // the user stands on the point
        ReviewMarkersInMapUtil.getInstance().latitude = 30.5447;
        ReviewMarkersInMapUtil.getInstance().longitude = 114.3027;

        MainActivity main = MainActivityTest.startMain();
        View map = main.findViewById(R.id.gaode_map);
        View panel = main.findViewById(R.id.ll_dialog);
        // Taps 4 pixels above the map centre, where the point's marker sits, until the panel opens
        // or waitFor gives up.
        assertTrue(waitFor(() -> {
            // the camera stands on the track's last point: tap it
            touch(map, MotionEvent.ACTION_DOWN);
            touch(map, MotionEvent.ACTION_UP);
            return panel.getVisibility() == View.VISIBLE;
        }));
        // Removing "m" leaves a number that must be 0 within 0.01.
        assertEquals(0, Double.parseDouble(SiteRecordTest.text(main, R.id.tv_dialog_distance).replace("m", "")), 0.01);
        Debounce.reset();
        main.findViewById(R.id.ll_dialog_marker).performClick();
        MarkMainPlantActivity mark = Robolectric.buildActivity(MarkMainPlantActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the screen shows the point's latitude and longitude joined by a full-width
        // comma.
        assertTrue(waitFor(() -> "30.5447，114.3027".equals(SiteRecordTest.text(mark, R.id.tv_coordinate))));

        // Two clicks on btn_delete: one click alone leaves a recording running, as the second test
        // shows, so two give a finished one.
        SiteRecordTest.click(mark, R.id.btn_delete);
        SiteRecordTest.click(mark, R.id.btn_delete);
        DBHelperAuto track = new DBHelperAuto(RuntimeEnvironment.getApplication(), root + "/Data.db");
        MyOverlayItem point = track.getPoint(false).get(0);
        // One sound row is saved, its file matches the point's soundFile, and its length "4" comes
        // from the 4000 ms every clip reports.
        assertEquals(1, track.getAllSound().size());
        assertEquals(point.soundFile, track.getAllSound().get(0).lywj);
        assertEquals("4", point.soundTime);
        track.close();
    }

    @Test
    public void leavingWhileRecordingKeepsTheRecording() throws Exception {
        String root = track();
        ActivityController<MarkMainPlantActivity> mark = Robolectric.buildActivity(MarkMainPlantActivity.class,
                new Intent().putExtra("rootPath", root).putExtra("selectIndex", 0)).setup(); // as the photo review opens it
        assertTrue(waitFor(() -> "30.5447，114.3027".equals(SiteRecordTest.text(mark.get(), R.id.tv_coordinate))));
        Debounce.reset();
        SiteRecordTest.click(mark.get(), R.id.btn_delete);
        // Pausing, stopping and destroying while recording must still leave one sound row tied to
        // the point.
        mark.pause().stop().destroy(); // back while recording
        DBHelperAuto track = new DBHelperAuto(RuntimeEnvironment.getApplication(), root + "/Data.db");
        assertEquals(1, track.getAllSound().size());
        assertEquals(track.getAllSound().get(0).lywj, track.getPoint(false).get(0).soundFile);
        track.close();
    }

    /** A track folder with one point, recording allowed and a player that reads a 4 s clip. */
    private static String track() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every data source reports a 4000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // nanoTime gives the folder its own name, so each call makes a new track.
        String root = FileUtils.getFileDirPathByName("track_" + System.nanoTime());
        DBHelperAuto track = new DBHelperAuto(RuntimeEnvironment.getApplication(), root + "/Data.db");
        // Longitude comes before latitude, so the point is at 30.5447, 114.3027, which the screen
        // shows as "30.5447，114.3027".
        track.saveData("湖北省", "武昌区", "1", "114.3027", "30.5447", "36.0", "2.5", "2020-05-01 10:00:00", "1.jpg", "", "", "右", "");
        track.close();
        return root;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Each event lands 4 pixels above the centre of the view, both parts of one tap at the
        // same spot.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f - 4, 0));
    }
}
