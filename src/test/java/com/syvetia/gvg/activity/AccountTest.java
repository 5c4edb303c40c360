/*
 * Robolectric tests of the account screens against a stub server that ServerRule starts once for
 * the class. They cover registration, login, password recovery and change, logout, session expiry,
 * the about page and feedback. Each test starts logged out with the click debounce cleared.
 * Helpers register fresh phone numbers, log in, change passwords and click with the clock advanced
 * one second. waitFor runs the main looper while server replies arrive. Results are read from
 * toasts, views, started intents and the session keys in SpUtils.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.SpUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs through their screens, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * As a ClassRule, one server serves every test, so accounts and codes from earlier tests
     * remain on it; newTel keeps phone numbers from colliding.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();
    /**
     * Static because JUnit makes a new instance for each test, and the counter has to keep rising
     * across them.
     */
    private static int sTel;

    @Before
    public void setUp() throws Exception {
        // the singleton outlives a test
        AccountUtil.getInstance(RuntimeEnvironment.getApplication()).logOut();
        Debounce.reset();
    }

    @Test
    public void registerFromLoginWithCodeHandsPhoneBack() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Register is started for a result, which is how the phone number gets back to login.
        click(login, R.id.tv_register);
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String tel = newTel();
        type(a, R.id.phone, tel);
        click(a, R.id.btn_code);
        // Once the code request succeeds, the button shows the seconds left, "59秒" after the first
        // tick, and stops taking clicks.
        assertTrue(waitFor(() -> text(a, R.id.btn_code).equals("59秒")));
        assertFalse(a.findViewById(R.id.btn_code).isClickable());
        // The code the server sent to this number, read straight from the stub.
        type(a, R.id.code, server.lastCode(tel));
        type(a, R.id.password, "secret1");
        click(a, R.id.btn_register);
        assertTrue(waitFor(a::isFinishing));
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // Hands register's result back to login, which is expected to fill its phone field from
        // it.
        shadowOf(login).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(tel, text(login, R.id.phone));
    }

    @Test
    public void registerRefusesWrongCode() throws Exception {
        String tel = newTel();
        // Opening with a phoneNum extra requests a code at once; waiting for lastCode makes sure
        // that request arrived before the wrong code is typed.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNum", tel)).setup().get();
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        type(a, R.id.code, "12345");
        type(a, R.id.password, "secret1");
        click(a, R.id.btn_register);
        // The server's error must show as a toast while the screen stays open.
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginStoresSessionAndKeepsActivationOff() throws Exception {
        String tel = register("secret1");
        LoginActivity a = login(tel, "secret1");
        assertTrue(waitFor(a::isFinishing)); // only after the activation check has answered
        assertFalse(SpUtils.getKeyString(Constants.TOKEN, "").isEmpty());
        // EXPIRE is compared with the current time in seconds, so it is stored in seconds and must
        // lie in the future.
        assertTrue(SpUtils.getKeyLong(Constants.EXPIRE, 0) > System.currentTimeMillis() / 1000);
        assertEquals(tel, SpUtils.getKeyString(Constants.USER_PHONE, ""));
        assertFalse(SpUtils.getKeyString(Constants.USER_ID, "").isEmpty());
        // The default is true, so false here means the flag was written as false.
        assertFalse(SpUtils.getKeyBoolean(Constants.IS_ACTIVATION, true));
        assertTrue(AccountUtil.getInstance(a).isLogin());
    }

    @Test
    public void loginRefusesEmptyPhoneAndShowsServerDescOnWrongPassword() throws Exception {
        // An empty phone never reaches the server: the field shows the error and takes focus.
        LoginActivity a = login("", "secret1");
        assertEquals(a.getString(R.string.error_empty_phone), String.valueOf(((TextView) a.findViewById(R.id.phone)).getError()));
        assertTrue(a.findViewById(R.id.phone).isFocused());
        String tel = register("secret1");
        LoginActivity b = login(tel, "secret9");
        // The toast repeats the server's own message for a wrong password.
        assertTrue(waitFor(() -> ("wrong password for " + tel).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(b.isFinishing());
        // No token is stored after the failed login.
        assertEquals("", SpUtils.getKeyString(Constants.TOKEN, ""));
    }

    @Test
    public void findPasswordFromLoginHandsPhoneBack() throws Exception {
        String tel = register("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, tel);
        click(login, R.id.tv_find_pwd);
        // The login field is cleared after starting the page, so the later check shows the phone
        // came back in the result.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        type(login, R.id.phone, "");
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        // Opened from login, the page is titled for recovery; opened from settings, it is titled
        // for change, as the next test shows.
        assertEquals("找回密码", text(a, R.id.tv_title));
        changePassword(a, tel, "secret2");
        assertEquals("找回密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        shadowOf(login).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(tel, text(login, R.id.phone));
        // The new password has to work for a fresh login.
        assertTrue(waitFor(login(tel, "secret2")::isFinishing));
    }

    @Test
    public void changePasswordFromAccountSettingsLogsOut() throws Exception {
        String tel = register("secret1");
        assertTrue(waitFor(login(tel, "secret1")::isFinishing));
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        click(settings, R.id.ll_change_pwd);
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("修改密码", text(a, R.id.tv_title));
        // Opened from settings, the phone field cannot take focus, so the number stays the
        // logged-in one.
        assertFalse(a.findViewById(R.id.phone).isFocusable());
        changePassword(a, tel, "secret2");
        // A successful change finishes settings and ends the session, so the user has to log in
        // again.
        assertTrue(settings.isFinishing());
        assertEquals("", SpUtils.getKeyString(Constants.TOKEN, "x"));
        assertFalse(AccountUtil.getInstance(a).isLogin());
    }

    @Test
    public void changePasswordRefusesWrongCode() throws Exception {
        String tel = register("secret1");
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class,
                new Intent().putExtra("phoneNum", tel)).setup().get();
        // Unlike register, this page requests a code only when the button is pressed.
        click(a, R.id.btn_code);
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        type(a, R.id.code, "12345");
        type(a, R.id.password, "secret2");
        type(a, R.id.password2, "secret2");
        click(a, R.id.btn_register);
        // A wrong code gives the failure toast and leaves the page open.
        assertTrue(waitFor(() -> "找回密码失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void accountSettingsLogoutClearsSession() throws Exception {
        assertTrue(waitFor(login(register("secret1"), "secret1")::isFinishing));
        AccountSettingActivity a = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_weixin_group).getVisibility()); // not activated
        click(a, R.id.btn_login_out);
        assertTrue(a.isFinishing());
        // The non-empty defaults "x" and -1 make these checks pass only if logout wrote empty
        // values rather than removing the keys.
        assertEquals("", SpUtils.getKeyString(Constants.TOKEN, "x"));
        assertEquals(0, SpUtils.getKeyLong(Constants.EXPIRE, -1));
        assertEquals("", SpUtils.getKeyString(Constants.USER_ID, "x"));
        assertFalse(AccountUtil.getInstance(a).isLogin());
    }

    @Test
    public void expiredSessionOpensLoginFromApplicationContext() {
        AccountUtil account = AccountUtil.getInstance(RuntimeEnvironment.getApplication());
        // An expire of 1 second is long past, so the stored token counts as expired.
        account.setToken("stale");
        account.setExpire(1);
        // the code request signs with RequestUtil, which asks AccountUtil with the application context
        Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phoneNum", newTel())).setup();
        // Login is expected to start on the application, not on the register activity, and the
        // token to be cleared.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SpUtils.getKeyString(Constants.TOKEN, "x"));
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensAgreements() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.4.4", text(a, R.id.tv_version));
        // The checking toast shows at once; the update dialog appears only after the server
        // answers.
        click(a, R.id.ll_version);
        assertEquals(a.getString(R.string.txt_tips_zzjcbb), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("发现新版本 1.4.5", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Each agreement link starts its page, and the page's title shows which one opened.
        click(a, R.id.service_tv);
        Activity page = Robolectric.buildActivity(RegistrationAgreementActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("用户注册协议", text(page, R.id.tv_title));
        click(a, R.id.privacy_tv);
        page = Robolectric.buildActivity(PrivacyAgreementActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", text(page, R.id.tv_title));
    }

    @Test
    public void feedbackNeedsTextAndLoginThenIsSent() throws Exception {
        FeedBarkActivity a = Robolectric.buildActivity(FeedBarkActivity.class).setup().get();
        // Empty text is refused before the login check, so that toast comes first.
        click(a, R.id.btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_feed, "轨迹导出很好用，\"建议\"增加离线底图");
        click(a, R.id.btn_submit);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Logging in on another screen is enough: the same open feedback screen then submits.
        assertTrue(waitFor(login(register("secret1"), "secret1")::isFinishing));
        type(a, R.id.name, "张三");
        type(a, R.id.phone, "13900000000");
        click(a, R.id.btn_submit);
        assertTrue(waitFor(a::isFinishing));
        assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast());
    }

    private static String newTel() {
        // "%04d" pads the counter to four digits after a fixed prefix, so each call in a run gives
        // a new eleven-digit number.
        return String.format("1380000%04d", ++sTel);
    }

    /** Registers a new phone through RegisterActivity (the code is requested on opening). */
    private static String register(String pwd) throws Exception {
        String tel = newTel();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNum", tel)).setup().get();
        // The code is requested on opening, so this waits for it before typing it in.
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        type(a, R.id.code, server.lastCode(tel));
        type(a, R.id.password, pwd);
        click(a, R.id.btn_register);
        assertTrue(waitFor(a::isFinishing));
        return tel;
    }

    /**
     * Returns without waiting, so a caller can either wait for isFinishing or check an error that
     * shows at once.
     */
    private static LoginActivity login(String tel, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone, tel);
        type(a, R.id.password, pwd);
        click(a, R.id.email_sign_in_button);
        return a;
    }

    private static void changePassword(ChangePwdActivity a, String tel, String pwd) throws Exception {
        click(a, R.id.btn_code);
        // This page writes the count with a space, "59 秒", unlike register.
        assertTrue(waitFor(() -> server.lastCode(tel) != null && text(a, R.id.btn_code).equals("59 秒")));
        type(a, R.id.code, server.lastCode(tel));
        type(a, R.id.password, pwd);
        type(a, R.id.password2, pwd);
        click(a, R.id.btn_register);
        assertTrue(waitFor(a::isFinishing));
        // RESULT_OK is what lets the login screen read the phone number back.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks after a second, past CommentUtil.isFastClick's 500 ms. */
    private static void click(Activity a, int id) {
        // Moves the Robolectric clock forward, so clicks in quick succession are not dropped by
        // the debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
