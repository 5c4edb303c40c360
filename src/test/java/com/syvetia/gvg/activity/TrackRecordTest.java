/*
 * Robolectric tests of automatic track recording started from MainActivity, plus helpers that
 * TrackListTest shares. prepare resets AutoRecordUtil's singleton, logs in a new phone against the
 * ServerRule and feeds GpsService a fix. start fills RecordStartActivity, hands its result to
 * MainActivity and creates the floating preview's surface; rows then reads each stored point from
 * the track's Data.db. run and until advance the main looper in 250 ms steps with short real
 * pauses, so scheduled shots and background saves both progress. The FocusingCamera shadow answers
 * autoFocus 100 ms later on the main looper. The tests cover pausing and resuming, the code shown
 * in RecordActivity after choosing the intention map, and a voice clip attached to a point.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.DBHelperAuto;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.view.CameraSurfacePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Automatic track recording from MainActivity's 自动采集, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackRecordTest.FocusingCamera.class)
public class TrackRecordTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    /**
     * Static, so each login in the JVM takes the next number: the first gets suffix 0001, the
     * second 0002.
     */
    private static int sTel;

    /** Robolectric's camera, which also reports a focus soon after it is asked, as a device does. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * The real Camera, handed back to the focus callback.
         */
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The callback is only posted, so focus is reported once the main looper is idled past
            // 100 ms, as run() does.
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAutoFocus(true, mCamera), 100);
        }
    }

    @Before
    public void setUp() throws Exception {
        prepare(server);
    }

    @After
    public void tearDown() {
        AutoRecordUtil.getInstance().recordStateListener = null; // its MainActivity ends with the test
    }

    /** A logged-in user with a GPS fix, overlays allowed and no track recorded yet. */
    static void prepare(ServerRule server) throws Exception {
        // Debounce state is reset before each test.
        Debounce.reset();
        AutoRecordUtil util = AutoRecordUtil.getInstance(); // a new process starts with none recorded
        // The singleton outlives a test, so its state, folder and points are reset here by hand.
        util.recordState = AutoRecordUtil.RECORD_UNSTARTED;
        util.recordPath = null;
        util.dataList.clear();
        // Overlays are allowed, so AutoRecordService can add its floating window.
        ShadowSettings.setCanDrawOverlays(true);
        login(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GpsService is created and started, then given a fix once the location permission is
        // granted.
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(GpsServiceTest.fix(30.5402, 114.3650));
        // Idling delivers the fix to the service.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordsTimedPointsAndAnEarlyPauseHolds() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        String dir = start(main, "A7", "track1");
        // The first point is saved right after start.
        assertTrue(until(() -> rows(dir).size() == 1));
        click(main, R.id.iv_play); // pause before the second shot
        // Ten seconds pass while paused, and the count must stay at one.
        run(10);
        assertEquals(1, rows(dir).size());
        assertEquals(AutoRecordUtil.RECORD_PAUSE, main.recordState);
        // Resuming lets shots continue until four points are stored.
        click(main, R.id.iv_play);
        assertTrue(until(() -> rows(dir).size() == 4));
        // Every point carries the typed code and the side stored with it.
        for (String[] row : rows(dir)) {
            assertEquals("A7", row[0]);
            assertEquals("左", row[1]);
        }

        click(main, R.id.iv_play); // paused again, the floating window opens RecordActivity
        smallWindow().performClick();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started(RecordActivity.class)).setup().get();
        ImageView play = record.findViewById(R.id.iv_play);
        // Because the track is paused, RecordActivity's play button shows the play drawable.
        assertEquals(R.drawable.home_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordActivityOnTheIntentionMapKeepsTheCodeTyped() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // The map choice screen is opened for result and answered by choosing the intention map.
        MainActivityTest.viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_choice_map)).performClick();
        Intent choice = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangeMapActivity change = Robolectric.buildActivity(ChangeMapActivity.class, choice).setup().get();
        click(change, R.id.ll_intention);
        shadowOf(main).receiveResult(choice, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        String dir = start(main, "B9", "track2");
        assertTrue(until(() -> rows(dir).size() == 1));

        smallWindow().performClick();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started(RecordActivity.class)).setup().get();
        CameraSurfacePreview preview = record.findViewById(R.id.camera_preview);
        preview.surfaceCreated(preview.getHolder());
        // RecordActivity shows the code typed at the start.
        assertEquals("B9", ((TextView) record.findViewById(R.id.etCyxdm)).getText().toString());
        assertTrue(until(() -> rows(dir).size() == 2));
        // The point RecordActivity saves is stored with that code too.
        assertEquals("B9", rows(dir).get(1)[0]);
    }

    @Test
    public void voiceNoteDuringATrackIsStoredWithIt() throws Exception {
        SpUtils.putKeyLong(Constants.KEY_FIXED_FREQUENCY, 10000); // a shot every 10 s, as set in the settings
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // a player that plays the clip
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, so each can be checked for release at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = MainActivityTest.startMain();
        String dir = start(main, "C5", "track3");
        assertTrue(until(() -> rows(dir).size() == 1));
        Thread.sleep(1100); // the clip starts a wall-clock second after the first photo
        click(main, R.id.tv_sound_record);
        // While recording, the button's label changes to the stop text.
        assertEquals(main.getString(R.string.stop_sound_record), ((TextView) main.findViewById(R.id.tv_sound_record)).getText().toString());
        // The clip records for two seconds of app clock.
        run(2);
        click(main, R.id.tv_sound_record);
        Thread.sleep(1100); // and ends one before the second
        assertTrue(until(() -> rows(dir).size() == 3));
        // The second point keeps the side value.
        assertEquals("左", rows(dir).get(1)[1]);
        DBHelperAuto db = new DBHelperAuto(main, dir + "/Data.db");
        // The first stored sound's file name must start with sound_ and name a file longer than 44
        // bytes in the track's folder.
        String sound = db.getAllSound().get(0).lywj;
        assertTrue(sound, sound.startsWith("sound_") && new java.io.File(dir, sound).length() > 44);
        assertEquals("C5", db.getAllSound().get(0).cyxdm);
        db.close();
        assertEquals(sound, rows(dir).get(1)[2]); // the second photo carries the clip
        assertTrue(!players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState()); // released once the clip's length is read
        }
    }

    /** Types code and name into RecordStartActivity opened by 自动采集; returns the track's folder. */
    static String start(MainActivity main, String code, String name) throws Exception {
        // With no track recorded, iv_play opens RecordStartActivity for a result.
        click(main, R.id.iv_play);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordStartActivity start = Robolectric.buildActivity(RecordStartActivity.class, intent).setup().get();
        type(start, R.id.et_cyxdm, code);
        type(start, R.id.et_ccmc, name);
        click(start, R.id.btn_start);
        // The result goes back to MainActivity, which starts the track and AutoRecordService's
        // floating window.
        shadowOf(main).receiveResult(intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        CameraSurfacePreview small = smallWindow();
        // Creating the preview's surface lets shooting begin; the first point follows.
        small.surfaceCreated(small.getHolder());
        // The folder comes from AutoRecordUtil as the start set it.
        return AutoRecordUtil.getInstance().recordPath;
    }

    /** The floating camera window AutoRecordService shows, or null. */
    static CameraSurfacePreview smallWindow() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        CameraSurfacePreview small = null;
        // Every window view is checked and the last CameraSurfacePreview found wins; null is
        // returned when none is shown.
        for (View view : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            small = view instanceof CameraSurfacePreview ? (CameraSurfacePreview) view : small;
        }
        return small;
    }

    /** The newest activity started of that class, as Android would open it. */
    static Intent started(Class<?> activity) {
        Intent intent;
        // Intents are consumed until one names the class; those that do not are discarded, and
        // null comes back when the queue empties.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !activity.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Code, side and sound file of each stored point, oldest first. */
    static List<String[]> rows(String dir) {
        List<String[]> rows = new ArrayList<>();
        // Before the first save creates the database file, an empty list is returned.
        if (!new java.io.File(dir + "/Data.db").exists()) {
            return rows;
        }
        DBHelperAuto db = new DBHelperAuto(RuntimeEnvironment.getApplication(), dir + "/Data.db");
        // Ordering by id gives the points oldest first; the three columns become the array's three
        // entries.
        try (Cursor c = db.query("select 采样线代码, 左右, 录音文件 from Data order by id", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        // The helper is closed after each read, so repeated calls inside until do not keep
        // connections open.
        db.close();
        return rows;
    }

    /** Lets the app's clock run on by seconds, with time for the save tasks in between. */
    static void run(int seconds) {
        // Four 250 ms steps per second: run(2) idles the looper eight times, two seconds of app
        // clock.
        for (int i = 0; i < seconds * 4; i++) {
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            // 20 ms of real time per step lets the save threads run, about 80 ms for each second.
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
        }
    }

    /** Runs the app's clock a second at a time until done holds, half a minute of real time at most. */
    static boolean until(java.util.function.BooleanSupplier done) {
        // Thirty seconds of wall-clock time at most, however far the app clock has gone.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            run(1);
        }
        // The condition is read once more, so one that is met just at the deadline still passes.
        return done.getAsBoolean();
    }

    /** Registers and logs in a new phone through the account screens. */
    private static void login(ServerRule server) throws Exception {
        // Any earlier account is logged out before a new one registers.
        AccountUtil.getInstance(RuntimeEnvironment.getApplication()).logOut();
        // The phone number is a fixed prefix and the four-digit counter, e.g. the first call ends
        // in 0001.
        String tel = String.format("1390000%04d", ++sTel);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNum", tel)).setup().get();
        // Waits until the server has issued a verification code for this phone, then types it in.
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        type(r, R.id.code, server.lastCode(tel));
        type(r, R.id.password, "secret1");
        click(r, R.id.btn_register);
        // RegisterActivity finishes once registering succeeds; LoginActivity does the same after
        // the sign-in.
        assertTrue(waitFor(r::isFinishing));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone, tel);
        type(a, R.id.password, "secret1");
        click(a, R.id.email_sign_in_button);
        assertTrue(waitFor(a::isFinishing));
    }

    /**
     * Sets the text on the view directly, with no key events, so any watchers on it still fire.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks after a second, past CommentUtil.isFastClick's 500 ms. */
    static void click(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }
}
