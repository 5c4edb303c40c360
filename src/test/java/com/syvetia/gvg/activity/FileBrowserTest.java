/*
 * Drives the storage-root row of the system settings end to end under Robolectric: the person
 * screen opens the settings, the settings open the file browser for a result, and the browser's
 * result is handed back to the settings. In the browser, one new folder is deleted by a long press
 * and a confirmed dialog, and another is chosen as the root. The test then checks the folder on
 * disk, the list rows, the "site" subfolder made under the chosen root, and the label the settings
 * screen shows.
 */
package com.syvetia.gvg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.filebrowser.FileBrowserActivity;
import com.syvetia.gvg.filebrowser.IconText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** The storage root row of the system settings and its file browser. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @ClassRule
    public static ServerRule server = new ServerRule(); // the settings screen loads its scheme list

    @Test
    public void choosesNewRootAndDeletesByLongPress() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File root = new File(sd, "survey");
        File empty = new File(sd, "empty");
        // mkdirs returns false for a folder that already exists, so both folders must be new for
        // this assertion to pass.
        assertTrue(root.mkdirs() && empty.mkdirs());
        // The browser lists and deletes folders on external storage, so the write permission is
        // granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Debounce.reset();
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person, R.id.ll_system_setting);
        // The person screen starts the settings screen with a plain start, so its next started
        // intent builds SettingActivity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
        click(settings, R.id.ll_sd);
        // The browser is started for a result, so this intent is kept to pair the browser's result
        // with its request in receiveResult below.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ListView list = browser.findViewById(R.id.listFileBrowser);

        int at = row(list, "empty");
        // The listener is called directly with no row view, and the position also serves as the
        // row id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the confirmed deletion and the list refresh finish before
        // the folder and the rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.exists());
        assertEquals(-1, row(list, "empty"));

        at = row(list, "survey");
        // A click on the "survey" row, then on btnSelect, picks that folder as the root.
        list.performItemClick(null, at, at);
        click(browser, R.id.btnSelect);
        assertTrue(new File(root, "site").isDirectory());
        // Android would deliver the browser's result code and intent back to the settings screen,
        // so they are handed over here by hand.
        shadowOf(settings).receiveResult(intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // The label is "SD卡/" followed by the folder's path under external storage: "survey" gives
        // "SD卡/survey".
        assertEquals("SD卡/survey", ((TextView) settings.findViewById(R.id.tv_sd)).getText().toString());
    }

    /** The position of the row named name, or -1. */
    private static int row(ListView list, String name) {
        // Scans the adapter from the top and returns the first row whose IconText text equals name
        // exactly; with no match, or no rows, it returns -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((IconText) list.getAdapter().getItem(i)).getText().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void click(Activity a, int id) {
        // Each click advances the clock by one second first, so clicks that follow each other are
        // not seen as repeats by a time-based debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
