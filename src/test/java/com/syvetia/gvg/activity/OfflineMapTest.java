package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Offline maps, from the person hub's 离线地图管理. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    @Test
    public void tilePackageIsSharedThroughTheProviderAndDeleted() throws Exception {
        // the storage root on this run's external storage (FileUtils keeps the root across tests)
        FileUtils.updateRootPath(Environment.getExternalStorageDirectory() + "/GVG/");
        File zip = new File(FileUtils.getOffLineOpenStreetPath(), "北京_OpenStreetMap_3_12.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4});
        Debounce.reset();
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person, R.id.ll_offline_manage);
        OffLineMapListActivity maps = Robolectric.buildActivity(OffLineMapListActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        click(maps, R.id.ll_open_street);
        OffLineOpenListActivity a = Robolectric.buildActivity(OffLineOpenListActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.btnSend).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.syvetia.gvg.provider", uri.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }

        row.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> !zip.exists() && list.getAdapter().getCount() == 0));
    }

    private static void click(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
