/*
 * Tests the settings screen under Robolectric. Choices made in one settings screen must appear
 * again in a fresh one, and the screen-on time must apply to the main screen while it records.
 * Rows added to the adaptive-frequency table must set AutoRecordUtil's delay before the next shot,
 * for speeds both on and between the rows. Each tap advances the clock first so it is not dropped
 * as a repeat.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** System settings, opened from the person hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A class rule, so the same server serves both tests.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void rowsAreRestoredAndScreenOnTimeIsApplied() throws Exception {
        Debounce.reset();
        SettingActivity a = openSettings();
        // The land-type scheme list comes from the server; the spinner hides once it has loaded.
        assertTrue(waitFor(() -> !a.findViewById(R.id.fl_pbar).isShown())); // scheme list loaded
        // Position 4 of the photo-quality list shows 90% and position 2 of the light list shows
        // 15秒 when read back.
        pick(a, R.id.ll_photo_quality, 4);
        pick(a, R.id.ll_light, 2);
        // Toggles the upload checkbox, which is then expected to be checked.
        click(a, R.id.ll_upload);
        pick(a, R.id.ll_choose_land_type, 1);
        assertTrue(waitFor(() -> text(a, R.id.tv_land_type_scheme).equals("Land use classification")));

        // A new activity reads only the stored settings, so matching values prove they were saved.
        SettingActivity b = openSettings();
        assertEquals("90%", text(b, R.id.tv_photo_quality));
        assertEquals("15秒", text(b, R.id.tv_light_time));
        assertTrue(((CheckBox) b.findViewById(R.id.cbox_upload)).isChecked());
        assertEquals("Land use classification", text(b, R.id.tv_land_type_scheme));

        MainActivity main = MainActivityTest.startMain();
        main.recordStateChanged(1);
        // With the 15秒 setting, the screen stays on at 14 seconds into recording and is released
        // one second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(screenKeptOn(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!screenKeptOn(main));
    }

    @Test
    public void adaptiveTableGivesTheRowIntervalAtAndBetweenRowSpeeds() throws Exception {
        Debounce.reset();
        SettingActivity a = openSettings();
        click(a, R.id.ll_auto);
        SettingAdaptiveFrequencyActivity table = Robolectric.buildActivity(SettingAdaptiveFrequencyActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView rows = table.findViewById(R.id.listView);
        for (String[] row : new String[][]{{"10", "5"}, {"30", "4"}, {"60", "2"}}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // Tapping the last list item opens the add-row dialog; each row is a speed in km/h and
            // an interval in seconds.
            rows.performItemClick(null, rows.getCount() - 1, 0);
            Dialog add = ShadowDialog.getLatestDialog();
            ((TextView) add.findViewById(R.id.et_speed)).setText(row[0]);
            ((TextView) add.findViewById(R.id.et_time)).setText(row[1]);
            add.findViewById(R.id.tv_sure).performClick();
        }
        click(table, R.id.tv_right);
        click(a, R.id.cbox_auto);
        // Sent with no clock advance, so this tap is ignored and auto mode stays on.
        a.findViewById(R.id.cbox_auto).performClick(); // a second tap at once is dropped
        assertTrue(((CheckBox) a.findViewById(R.id.cbox_auto)).isChecked());
        assertTrue(!((CheckBox) a.findViewById(R.id.cbox_fixed)).isChecked());

        AutoRecordUtil recorder = AutoRecordUtil.getInstance(a, null);
        recorder.setRecordStateListener(null); // a new process has no screen from an earlier test
        // Starting the recorder loads the saved table; the state is then forced to started so that
        // onPictureTaken schedules the next shot.
        recorder.startRecord(); // loads the table
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recorder.recordState = AutoRecordUtil.RECORD_STARTED;
        float[] kmh = {5, 10, 20, 30, 45, 60, 70};
        // Speeds between rows take the lower row's interval, and a speed below the first row takes
        // the first row's: 20 gives 5000 ms and 45 gives 4000 ms, while 5 gives 5000 ms and 70
        // gives 2000 ms.
        long[] interval = {5000, 5000, 5000, 4000, 4000, 2000, 2000};
        for (int i = 0; i < kmh.length; i++) {
            // The speed is stored in m/s, so km/h is divided by 3.6.
            ReviewMarkersInMapUtil.getInstance().speed = kmh[i] / 3.6f;
            int shots = recorder.dataList.size();
            recorder.onPictureTaken(new byte[]{1}, Camera.open());
            // the next shot is then the one task left on the main looper
            assertTrue(waitFor(() -> recorder.dataList.size() > shots && nextTaskIn() > 0));
            assertEquals(kmh[i] + " km/h", interval[i], nextTaskIn());
            // Idling through the interval lets the scheduled shot run before the next speed is
            // set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval[i]));
        }
        recorder.recordStop();
        // The singleton's speed is reset so it does not carry into other tests.
        ReviewMarkersInMapUtil.getInstance().speed = 0;
    }

    private static long nextTaskIn() {
        // The time of the next scheduled task minus the current uptime is the delay in
        // milliseconds until the next shot.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private static boolean screenKeptOn(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static SettingActivity openSettings() {
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person, R.id.ll_system_setting);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
    }

    /** Taps a row, then the list dialog's item at position. */
    private static void pick(Activity a, int row, int position) {
        click(a, row);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The clock is advanced again so the item tap is not dropped after the row tap.
        list.performItemClick(list, position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
