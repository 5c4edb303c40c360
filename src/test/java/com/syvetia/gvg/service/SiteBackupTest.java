/*
 * Runs a site backup end to end through the screens. A site is saved locally, then the person hub
 * leads through the manual-data list and its popup menu to the backup screen. The upload service
 * started by the backup button is created and run by hand. With a token the server refuses, the
 * backup must end in a failure toast with the button reset. After registering and logging in
 * again, it must reach 100% and mark the site as backed up.
 */
package com.syvetia.gvg.service;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.activity.LoginActivity;
import com.syvetia.gvg.activity.ManualCollectionListActivity;
import com.syvetia.gvg.activity.PersonActivity;
import com.syvetia.gvg.activity.RegisterActivity;
import com.syvetia.gvg.activity.SiteBackupActivity;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.DBHelperSite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Backup of manual sites to the app-server stand-in, from the person hub's site list. */
@RunWith(RobolectricTestRunner.class)
public class SiteBackupTest {
    /**
     * One server for the whole class; lastCode returns the verification code it issued for a phone
     * number, and login types that code into the register form.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void refusedRowEndsInFailureThenBackupCompletes() throws Exception {
        Debounce.reset();
        DBHelperSite db = new DBHelperSite(RuntimeEnvironment.getApplication());
        Site site = new Site();
        site.name = "样点1";
        db.save(site);
        db.close();
        // a session the server no longer knows: it refuses the row
        AccountUtil account = AccountUtil.getInstance(RuntimeEnvironment.getApplication());
        account.setToken("stale");
        account.setUserId("1");
        // Expiry is in epoch seconds, an hour ahead, so the session has not run out by time; the
        // refusal has to come from the server.
        account.setExpire(System.currentTimeMillis() / 1000 + 3600);
        SiteBackupActivity a = backup();
        // Waiting for either outcome lets a wrongly completed backup end the wait at once and fail
        // the assertions below, instead of timing out.
        assertTrue(waitFor(() -> "备份失败".equals(ShadowToast.getTextOfLatestToast()) || text(a).equals("备份完成")));
        Thread.sleep(200);
        // The pause and idle run any toast or button update still queued after the wait, so the
        // assertions see the final state.
        ShadowLooper.idleMainLooper();
        assertEquals("备份失败", ShadowToast.getTextOfLatestToast());
        assertEquals("立即备份", text(a));

        account.logOut(); // log in again
        login("secret1");
        SiteBackupActivity b = backup();
        assertTrue(waitFor(() -> text(b).equals("备份完成")));
        assertEquals("100%", ((TextView) b.findViewById(R.id.tv_progress)).getText().toString());
        // isBackup is read through a freshly opened helper, so the value 2 must be stored in the
        // database, not just held in memory.
        assertEquals(2, new DBHelperSite(b).queryAll().get(0).isBackup);
    }

    /** Person hub → 手动采集数据管理 → more → 备份到云端 → 立即备份, with the started service run. */
    private static SiteBackupActivity backup() throws Exception {
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        click(person, R.id.ll_manual_data_manage);
        ManualCollectionListActivity list = Robolectric.buildActivity(ManualCollectionListActivity.class,
                shadowOf(person).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0));
        click(list, R.id.iv_right);
        // The popup item gets the same one-second clock step that click() gives every button.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The application shadow records the most recently shown PopupWindow; ll_backup is looked
        // up inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_backup).performClick();
        SiteBackupActivity a = Robolectric.buildActivity(SiteBackupActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        click(a, R.id.btn_backup);
        Intent start = shadowOf(a).getNextStartedService();
        // Robolectric only records started services, so the intent from the button is taken and
        // UpLoadService is created and started from it here.
        Robolectric.buildService(UpLoadService.class, start).create().startCommand(0, 1);
        return a;
    }

    private static void login(String pwd) throws Exception {
        String tel = "13900001234";
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phoneNum", tel)).setup().get();
        // The code typed is whatever the server last issued for this number, so the register
        // screen must have requested one before the wait ends.
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        type(r, R.id.code, server.lastCode(tel));
        type(r, R.id.password, pwd);
        click(r, R.id.btn_register);
        // Each form counts as submitted once its activity is finishing.
        assertTrue(waitFor(r::isFinishing));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.phone, tel);
        type(l, R.id.password, pwd);
        click(l, R.id.email_sign_in_button);
        assertTrue(waitFor(l::isFinishing));
    }

    private static String text(SiteBackupActivity a) {
        // The backup button's text is the status the test reads: 立即备份 at the start and after a
        // failure, 备份完成 once the backup is done.
        return ((TextView) a.findViewById(R.id.btn_backup)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // With this step, any two clicks are at least one second apart on the shadow clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
