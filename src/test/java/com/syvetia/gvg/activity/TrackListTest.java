package com.syvetia.gvg.activity;

import static com.syvetia.gvg.activity.TrackRecordTest.click;
import static com.syvetia.gvg.activity.TrackRecordTest.rows;
import static com.syvetia.gvg.activity.TrackRecordTest.started;
import static com.syvetia.gvg.activity.TrackRecordTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.FileUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The track list that MainActivity's 采集列表 opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackRecordTest.FocusingCamera.class)
public class TrackListTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        TrackRecordTest.prepare(server);
    }

    @Test
    public void listShowsTheNewestPointAfterAPhotoDelete() throws Exception {
        String dir = track("track4", "D1", 2);
        AutoRemarkListActivity list = openList(MainActivityTest.startMain());
        choose(list, 0, 3); // 照片回看
        AutoRecordPhotoActivity photos = Robolectric.buildActivity(AutoRecordPhotoActivity.class,
                started(AutoRecordPhotoActivity.class)).setup().get();
        ListView shown = photos.findViewById(R.id.listView);
        assertTrue(until(() -> shown.getAdapter().getCount() == 2));
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, 0, 0);
        shown.performItemClick(null, 0, 0);
        click(photos, R.id.iv_right);
        assertTrue(until(() -> rows(dir).size() == 1));

        AutoRemarkListActivity again = openList(MainActivityTest.startMain());
        TextView time = ((ListView) again.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.tv_time);
        assertEquals(again.getString(R.string.time_x, "2026-12-17 10:00:01"), time.getText().toString());
    }

    /** A track folder as recording leaves it: points one second apart with their photos. */
    private static String track(String name, String code, int points) {
        String dir = FileUtils.getFileDirPathByName(name);
        DBHelperAuto db = new DBHelperAuto(org.robolectric.RuntimeEnvironment.getApplication(), dir + "/Data.db");
        db.getWritableDatabase();
        for (int i = 0; i < points; i++) {
            String photo = "2026121710000" + i + ".jpg";
            db.saveData("湖北省", "洪山区", code, "114.365", "30.5402", "36", "9.0", "2026-12-17 10:00:0" + i,
                    photo, "", "", "左", "");
            try {
                new File(dir, photo).createNewFile();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        db.close();
        return dir;
    }

    private static AutoRemarkListActivity openList(MainActivity main) throws Exception {
        MainActivityTest.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_record_list)).performClick();
        AutoRemarkListActivity list = Robolectric.buildActivity(AutoRemarkListActivity.class,
                started(AutoRemarkListActivity.class)).setup().get();
        ListView shown = list.findViewById(R.id.listView);
        assertTrue(until(() -> shown.getChildCount() > 0));
        return list;
    }

    /** Taps a track row, then an entry of the operations dialog. */
    private static void choose(AutoRemarkListActivity list, int row, int entry) throws Exception {
        ListView shown = list.findViewById(R.id.listView);
        shown.performItemClick(shown.getChildAt(row), row, row);
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        TrackRecordTest.run(1);
        entries.performItemClick(entries.getChildAt(entry), entry, entry);
    }
}
