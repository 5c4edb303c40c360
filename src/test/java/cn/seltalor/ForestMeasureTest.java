/*
 * Robolectric tests that drive the forest measurement screen end to end. setUp fakes an AR-capable
 * device and a World with a floor and a camera pose. Each test opens the screen from a sample
 * plot's detail page and places the base with a tap. It then measures a diameter or a height and
 * saves through the recognition dialog. Results are checked in the status text, the parameter
 * table of Forest.db, the stored image file and the share intent.
 */
package cn.seltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.seltalor.model.SamplePlot;
import cn.seltalor.ui.SamplePlotDetailActivity;

import com.google.ar.core.Pose;
import com.google.ar.core.World;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.service.GpsServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForestMeasureTest {
    /**
     * Radius of the point ring built by ring; the diameter checks expect 2 * RADIUS = 0.30 m
     * within 0.002.
     */
    private static final float RADIUS = 0.15f;

    private ActivityController<ForestMeasureActivity> mController;
    private ForestMeasureActivity mActivity;

    /** An AR device (GL ES 3) with the app's permissions; a floor, the camera 3 m off at breast height looking at the tree's foot. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, storage and fine location are granted, so the screen's permission checks pass in
        // every test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The AR camera feature plus a GL ES version of 0x30000, which is 3.0 with the major
        // number in the upper 16 bits, make the device count as AR-capable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // World is static state, so it is cleared first to keep an earlier test's points and
        // planes out.
        World.clear();
        // The foot of the tree is at the origin and the camera is 3 m along z and 1.3 m up, so
        // atan2(1.3, 3) ≈ 0.409 rad is the angle down to it. A turn of θ about x is the quaternion
        // (sin θ/2, 0, 0, cos θ/2), hence the halving; the minus sign tilts the view downward.
        double pitch = -Math.atan2(1.3, 3) / 2;
        World.cameraPose = new Pose(new float[]{0, 1.3f, 3}, new float[]{(float) Math.sin(pitch), 0, 0, (float) Math.cos(pitch)});
        // A 4 × 4 plane at the identity pose is the floor at height 0 that the centre tap lands
        // on.
        World.addPlane(Pose.IDENTITY, 4, 4);
    }

    /** The plot's detail screen, its volume button, the measurement it opens. */
    private void open() {
        // The detail screen gets an empty SamplePlot under the "simple_plot" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SamplePlotDetailActivity.class)
                .putExtra("simple_plot", new SamplePlot());
        Activity detail = Robolectric.buildActivity(SamplePlotDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.volume_btn).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // The volume button has to start ForestMeasureActivity, and that same intent then builds
        // it, so its extras carry over.
        assertEquals(ForestMeasureActivity.class.getName(), started.getComponent().getClassName());
        mController = Robolectric.buildActivity(ForestMeasureActivity.class, started).setup();
        mActivity = mController.get();
        // Idles two frames so the screen renders before the test touches it.
        frames(2);
    }

    /** One tap at the view's centre puts the base on the floor. */
    private void placeBase() {
        View view = mActivity.findViewById(R.id.ux_fragment);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time form a tap at the view's centre, where the camera
        // is aimed at the floor.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The prompt to move the slider is the sign that the base was placed.
        assertEquals(mActivity.getString(R.string.move_slider), text());
    }

    private void ring(int n) {
        for (int i = 0; i < n; i++) {
            // Point i sits at angle 2πi/n on a circle of RADIUS around the vertical axis through
            // the origin, at the 1.3 m breast height; with n = 36 the points are 10° apart.
            double a = 2 * Math.PI * i / n;
            World.addPoint(i, RADIUS * (float) Math.cos(a), 1.3f, RADIUS * (float) Math.sin(a), 0.9f);
        }
    }

    private void frames(int n) {
        // 33 ms per frame, plus 1 ms so the last frame falls inside the window; n = 3 idles 100
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * n + 1));
    }

    private String text() {
        return ((TextView) mActivity.findViewById(R.id.text)).getText().toString();
    }

    /** The recognition request leaves the UI thread free: its status shows at once, the dialog follows its answer. */
    private AlertDialog save(String treeId) throws InterruptedException {
        mActivity.findViewById(R.id.btn_save).performClick();
        // Read right after the click, before the looper runs, which shows the click returned
        // without waiting for the answer.
        assertEquals("初始化智能识别", text());
        // waitFor runs the main looper until the dialog appears, for at most ten seconds.
        assertTrue(ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_id)).setText(treeId);
        ((EditText) dialog.findViewById(R.id.et_type)).setText("马尾松");
        // Confirms with the typed id and species; idle then runs the saving work queued on the
        // main looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void ringOfPointsAtBreastHeightGivesTheDiameterSaveStoresTheTreeAndShareSendsIt() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The fix is simulated before the screen opens; the saved Latitude is then checked against
        // it.
        shadowOf(lm).simulateLocation(GpsServiceTest.fix(30.5447, 114.3027));
        // 36 points give a diameter, unlike the 20 in the last test.
        ring(36);
        open();
        placeBase();
        mActivity.findViewById(R.id.btn_DBH).performClick();
        frames(3);
        String dbh = mActivity.getString(R.string.DBH) + ":";
        assertTrue(text(), text().startsWith(dbh));
        // The text is the DBH label, a colon, the value and " m"; stripping the label and unit
        // leaves a number such as 0.300.
        assertEquals(2 * RADIUS, Float.parseFloat(text().substring(dbh.length()).replace(" m", "")), 0.002);

        save("T-01");
        // Opened read-only at the activity's database path to check what save wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mActivity.getDatabasePath("Forest.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT treeNum, type, diameter, height, Latitude, imageName FROM parameter", null);
        assertTrue(c.moveToFirst());
        assertEquals("T-01", c.getString(0));
        assertEquals("马尾松", c.getString(1));
        assertEquals(2 * RADIUS, c.getDouble(2), 0.002);
        // Height is expected at 1.3, the breast height of the ring, though this test takes no
        // height measurement.
        assertEquals(1.3, c.getDouble(3), 1e-6);
        assertEquals(30.5447, c.getDouble(4), 1e-6);
        // imageName must name a non-empty file under Forest on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Forest/" + c.getString(5)).length() > 0);
        mActivity.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the send intent itself travels as its EXTRA_INTENT.
        Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the id, the height to three places and the diameter, and
        // ends with the image name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("T-01: 1.300 m, 0.3"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(c.getString(5)));
        c.close();
        db.close();
    }

    @Test
    public void heightPressedBeforeTheBaseMeasuresWithTheSliderAndSavesIt() throws Exception {
        open();
        // Height is pressed before any base exists; once the base is placed, the slider still sets
        // it.
        mActivity.findViewById(R.id.btn_height).performClick();
        placeBase();
        ((SeekBar) mActivity.findViewById(R.id.sk_height_control)).setProgress(250);
        save("T-02");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mActivity.getDatabasePath("Forest.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT treeNum, height FROM parameter", null);
        assertTrue(c.moveToFirst());
        assertEquals("T-02", c.getString(0));
        assertEquals(2.5, c.getDouble(1), 1e-6);
        c.close();
        db.close();
    }

    @Test
    public void screenTurnedAfterAHeightIsRebuiltWithTheSlidersHeight() {
        open();
        placeBase();
        ((SeekBar) mActivity.findViewById(R.id.sk_height_control)).setProgress(250);
        // recreate destroys and rebuilds the activity as a configuration change does; the
        // controller now holds the new instance, so mActivity is read again.
        mController.recreate();
        mActivity = mController.get();
        assertEquals(mActivity.getString(R.string.Height) + ": 2.500 m", text());
    }

    @Test
    public void twentyPointsGiveNoDiameterAndAnEmptyTreeIdSavesNothing() throws Exception {
        // 20 points are too few, so instead of a diameter the text shows the feature count, padded
        // to six digits.
        ring(20);
        open();
        placeBase();
        mActivity.findViewById(R.id.btn_DBH).performClick();
        frames(3);
        assertEquals(mActivity.getString(R.string.num_features) + ":000020", text());

        // With an empty id, the dialog still shows DBH 0.000 m, a toast reports the missing id,
        // and no database file is created.
        AlertDialog dialog = save("");
        assertEquals(mActivity.getString(R.string.DBH) + ":0.000 m", ((EditText) dialog.findViewById(R.id.et_DBH)).getText().toString());
        assertEquals(mActivity.getString(R.string.id_null), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.getDatabasePath("Forest.db").exists());
    }
}
