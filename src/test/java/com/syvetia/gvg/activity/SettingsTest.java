package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;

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
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void rowsAreRestoredAndScreenOnTimeIsApplied() throws Exception {
        Debounce.reset();
        SettingActivity a = openSettings();
        assertTrue(waitFor(() -> !a.findViewById(R.id.fl_pbar).isShown())); // scheme list loaded
        pick(a, R.id.ll_photo_quality, 4);
        pick(a, R.id.ll_light, 2);
        click(a, R.id.ll_upload);
        pick(a, R.id.ll_choose_land_type, 1);
        assertTrue(waitFor(() -> text(a, R.id.tv_land_type_scheme).equals("Land use classification")));

        SettingActivity b = openSettings();
        assertEquals("90%", text(b, R.id.tv_photo_quality));
        assertEquals("15秒", text(b, R.id.tv_light_time));
        assertTrue(((CheckBox) b.findViewById(R.id.cbox_upload)).isChecked());
        assertEquals("Land use classification", text(b, R.id.tv_land_type_scheme));

        MainActivity main = MainActivityTest.startMain();
        main.recordStateChanged(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(screenKeptOn(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!screenKeptOn(main));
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
