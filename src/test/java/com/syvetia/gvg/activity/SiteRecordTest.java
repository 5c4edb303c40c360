/*
 * Drives the site-collection screens under Robolectric and checks what reaches the site database
 * and the collection folder. Each test builds its activities itself and passes results between
 * them with receiveResult or newIntent. Saved sites are read back through fresh DBHelperSite
 * connections. The helpers advance the shadow system clock before every tap so that debounced
 * clicks are accepted, then idle the main looper so posted work finishes before the assertions.
 * setUp clears the account, the collection folder and FileProvider's cached roots so no test sees
 * another's files, and login registers a new phone number on each call against the class-wide
 * server rule.
 */
package com.syvetia.gvg.activity;

import static com.syvetia.gvg.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.service.GpsService;
import com.syvetia.gvg.service.GpsServiceTest;
import com.syvetia.gvg.utils.AccountUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.ExportFileUtil;
import com.syvetia.gvg.utils.FileUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Site records through their screens and the site database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteRecordTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    /**
     * Counter that makes each login's phone number unique within the run; login increments it
     * before formatting, so the first call uses 13911110001.
     */
    private static int sTel;

    @Before
    public void setUp() throws Exception {
        // Every test starts logged out; tests that need an account call login themselves.
        AccountUtil.getInstance(RuntimeEnvironment.getApplication()).logOut();
        Debounce.reset();
        FileUtils.delDir(FileUtils.getManualCollectionPath(), true); // the files root outlives a test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // FileProvider keeps the first test's storage root
        // the device's player knows each recording's length (3 s)
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void newSiteSavesPhotoLandTypePlantVoiceAndActualLocation() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // The GPS service is started before the simulated position so it can receive it, and idle
        // then delivers it on the main looper.
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(30.5447, 114.3027));
        idle();
        ManualCollectionActivity form = Robolectric.buildActivity(ManualCollectionActivity.class).setup().get();

        click(form, R.id.iv_photo);
        // Tapping the photo starts a camera request for result, and its EXTRA_OUTPUT Uri is where
        // the form expects the picture, so the test writes a 400×300 solid green JPEG there
        // itself.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(30, 110, 30));
        try (FileOutputStream o = new FileOutputStream(FileUtils.getRealFilePath(form, out))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        TestScheduler io = new TestScheduler(); // the watermark is drawn on the io scheduler
        // From here Schedulers.io() returns the TestScheduler, so work scheduled while the result
        // is handled stays queued until triggerActions, which lets the progress overlay be checked
        // while that work is pending.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        // Restored right after the result is handled so only that step uses the TestScheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.fl_pbar).getVisibility());
        // Runs the queued io work, and the following idle runs whatever it posts back to the main
        // thread.
        io.triggerActions();
        idle();

        pickLandType(form, 1, 1);
        pickMainPlant(form, 2);
        // The first click starts a recording and the second ends it; its length comes from setUp's
        // media info (3000 ms) and is saved as soundTime "3".
        click(form, R.id.btn_delete);
        click(form, R.id.btn_delete);
        click(form, R.id.btn_set_map_remark);
        // Answers the map screen's request with a picked point and address; these fill only the
        // remark fields, while lat keeps the GPS position.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("latLng", new LatLng(30.5431, 114.3051)).putExtra("address", "蛇山"));
        // Read before saving so the stored azimuth can be compared with what the form showed.
        String azimuth = text(form, R.id.tv_photo_azimuth);
        click(form, R.id.btn_done);

        // sites() opens a new connection, so this reads what btn_done committed.
        Site site = sites().get(0);
        assertEquals("30.5447", site.lat);
        assertEquals(azimuth, site.azimuth);
        assertEquals(text(form, R.id.tv_land_type), site.landType1 + "-" + site.landType2);
        assertEquals("20", site.landTypeCode1);
        assertEquals("22", site.landTypeCode2);
        assertEquals(text(form, R.id.et_main_plant), site.mainPlant);
        assertEquals("3", site.soundTime);
        assertTrue(new File(FileUtils.getManualCollectionPath(), site.soundFile).exists());
        assertEquals("30.5431", site.remarkMapLat);
        assertEquals("蛇山", site.remarkMapAbout);
        String photo = FileUtils.getManualCollectionPath() + "/" + site.image;
        Bitmap saved = BitmapFactory.decodeFile(photo);
        // whitest scans the lower-right quarter, here x 200–399 and y 150–299; a pure white pixel
        // there shows the saved photo is no longer the plain green shot written above.
        assertEquals(Color.WHITE | 0xFF000000, whitest(saved));
        float[] exif = new float[2];
        // The saved JPEG's EXIF position must match the GPS position, not the map remark point.
        assertTrue(new ExifInterface(photo).getLatLong(exif));
        assertEquals(30.5447, exif[0], 1e-3);
        assertEquals(114.3027, exif[1], 1e-3);
    }

    @Test
    public void editKeepsActualLocationAndSavesNewPlantAndDeletedRecording() throws Exception {
        // A stored site with separate actual and remark coordinates, a recording file that exists
        // on disk and a photo name, so each can be checked after editing.
        Site old = new Site();
        old.lat = "30.5";
        old.lng = "114.3";
        old.landTypeCode1 = "20";
        old.landTypeCode2 = "22";
        old.landType1 = "林地";
        old.remarkMapLat = "30.51";
        old.remarkMapLng = "114.31";
        old.mainPlant = "玉米";
        old.soundFile = "s.wav";
        old.image = "Img_1.jpg";
        FileUtils.ensureDirExists(FileUtils.getManualCollectionPath());
        assertTrue(new File(FileUtils.getManualCollectionPath(), "s.wav").createNewFile());
        save(old);
        ManualCollectionListActivity list = list();
        // The list's edit row starts the form with an intent for this site.
        Intent edit = listAction(list, R.id.ll_edit);
        ManualCollectionActivity form = Robolectric.buildActivity(ManualCollectionActivity.class, edit).setup().get();
        // The form shows the remark point as lat,lng taken from remarkMapLat and remarkMapLng.
        assertEquals("30.51,114.31", text(form, R.id.tv_remark_coordinate));

        click(form, R.id.iv_photo); // the photo picker, cancelled
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // On a form that already holds a recording this click removes it, as the saved soundFile
        // shows.
        click(form, R.id.btn_delete);
        pickMainPlant(form, 0);
        click(form, R.id.btn_done);
        Site site = sites().get(0);
        // Editing keeps the stored remark point, the land type code and the photo name while the
        // crop and recording change.
        assertEquals("30.51", site.remarkMapLat);
        assertEquals("114.31", site.remarkMapLng);
        assertEquals(form.getString(R.string.winter_wheat), site.mainPlant);
        assertEquals("", site.soundFile);
        assertEquals("20", site.landTypeCode1);
        assertEquals("Img_1.jpg", site.image);
    }

    @Test
    public void moreAttributesAndHistoryBringTheirCodes() throws Exception {
        // Kept as a controller because the land type choice comes back through newIntent rather
        // than receiveResult.
        ActivityController<ManualCollectionActivity> form = Robolectric.buildActivity(ManualCollectionActivity.class).setup();
        click(form.get(), R.id.ll_land_type);
        ChoiceLandTypeActivity types = Robolectric.buildActivity(ChoiceLandTypeActivity.class,
                shadowOf(form.get()).getNextStartedActivityForResult().intent).setup().get();
        // Cell 0 of group 0 opens the more-attributes screen with a plain startActivity.
        pickInGrid(types, 0, 0);
        ChoiceLandTypeMoreActivity more = Robolectric.buildActivity(ChoiceLandTypeMoreActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 2; i++) { // the same crop from the crop picker twice: added once
            ListView groups = more.findViewById(R.id.ep_list);
            GridView crops = groups.getAdapter().getView(0, null, groups).findViewById(R.id.gridView);
            // The last cell of the first group's grid opens the crop picker for result, and
            // picking cell 0 there adds that crop to the grid.
            clickCell(crops, crops.getAdapter().getCount() - 1);
            pickMainPlant(more, 0, shadowOf(more).getNextStartedActivityForResult());
            // The count is 5 on both passes, so the repeated crop is not added a second time.
            assertEquals(5, crops.getAdapter().getCount());
        }
        pickInGrid(more, 1, 0);
        click(more, R.id.tv_right);
        // The more screen starts the form with its choice, which is delivered to the existing form
        // as a new intent.
        form.newIntent(shadowOf(more).getNextStartedActivity());
        click(form.get(), R.id.btn_done);
        Site site = sites().get(0);
        assertEquals("10", site.landTypeCode1);
        assertEquals("11", site.landTypeCode2);
        // The extra attribute chosen on the more screen is saved under its own child code.
        assertEquals(1, (int) site.landTypeChildCodes.get("Irrigation"));

        // The history screen lists saved land types; waitFor's result is asserted so a list that
        // never loads fails the test.
        LandTypeHistoryActivity history = Robolectric.buildActivity(LandTypeHistoryActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        Debounce.reset();
        rows.performItemClick(null, 0, 0);
        // A new form receives the history row's intent and saves a second site with the same
        // second-level code.
        ActivityController<ManualCollectionActivity> again = Robolectric.buildActivity(ManualCollectionActivity.class).setup();
        again.newIntent(shadowOf(history).getNextStartedActivity());
        click(again.get(), R.id.btn_done);
        assertEquals("11", sites().get(0).landTypeCode2);
        assertEquals(2, sites().size());
    }

    @Test
    public void leavingWhileRecordingStopsItsTimer() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ManualCollectionActivity> form = Robolectric.buildActivity(ManualCollectionActivity.class).setup();
        // With RECORD_AUDIO granted, this click starts a recording and its timer shows 0′0″ at
        // once.
        click(form.get(), R.id.btn_delete);
        TextView time = form.get().findViewById(R.id.tv_sound_time);
        assertEquals("0′0″", time.getText().toString()); // the timer runs
        form.pause().stop().destroy();
        // Cleared so any later tick would write visible text; three seconds of looper time after
        // destroy then show that no tick ran.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", time.getText().toString()); // the timer ended with the screen
    }

    @Test
    public void markScreenShowsThePhotoAgainWhenRecreated() throws Exception {
        Site site = new Site();
        site.image = "Img_1.jpg";
        FileUtils.ensureDirExists(FileUtils.getManualCollectionPath());
        // A small real JPEG so Glide has something it can decode.
        try (FileOutputStream o = new FileOutputStream(new File(FileUtils.getManualCollectionPath(), site.image))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        save(site);
        Intent mark = listAction(list(), R.id.ll_mark);
        ActivityController<MarkMainPlantActivity> screen = Robolectric.buildActivity(MarkMainPlantActivity.class, mark).setup();
        screen.recreate(); // as after a rotation
        ImageView photo = screen.get().findViewById(R.id.iv_photo);
        // Glide loads asynchronously, so the drawable is polled until a Glide bitmap appears.
        assertTrue(waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable));
    }

    @Test
    public void mainPlantPickerRefusesEmptyNameAndAddsNewOne() throws Exception {
        ManualCollectionActivity form = Robolectric.buildActivity(ManualCollectionActivity.class).setup().get();
        click(form, R.id.ll_main_plant);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        ChoiceMainPlantActivity picker = Robolectric.buildActivity(ChoiceMainPlantActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        // The add cell is the last one, and its index is taken before any crop is added.
        int add = grid.getAdapter().getCount() - 1;
        clickCell(grid, add);
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.tv_sure).performClick();
        assertEquals("作物名称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.et_text)).setText("青,稞");
        input.findViewById(R.id.tv_sure).performClick();
        // The same index now selects the cell that the result shows is the new crop, saved with
        // the typed comma removed.
        clickCell(grid, add);
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("青稞", text(form, R.id.et_main_plant));
        click(form, R.id.btn_done);
        assertEquals("青稞", sites().get(0).mainPlant);
    }

    @Test
    public void listDeletesOneThenAllAndThenHasNothingForTheMap() throws Exception {
        // One site without a photo and one whose photo file exists, so deleting a row can be
        // checked on disk.
        save(new Site());
        Site withPhoto = new Site();
        withPhoto.image = "Img_1.jpg";
        FileUtils.ensureDirExists(FileUtils.getManualCollectionPath());
        assertTrue(new File(FileUtils.getManualCollectionPath(), withPhoto.image).createNewFile());
        save(withPhoto);
        ManualCollectionListActivity list = list();
        // Deletes the first listed row after its confirmation dialog; the remaining count and the
        // missing file show that the photo site was the one removed.
        listAction(list, R.id.ll_delete);
        ((AlertDialog) DialogUtil.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        assertFalse(new File(FileUtils.getManualCollectionPath(), withPhoto.image).exists());

        // a picked photo whose path the media store does not give is not recorded
        Intent album = listAction(list, R.id.ll_photo);
        shadowOf(list).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("", sites().get(0).image);

        String root = FileUtils.getFilrDirPath();
        // Deleting all must still empty the database after the storage root has moved; the root is
        // restored afterwards so later steps use the usual folder.
        assertTrue(FileUtils.updateRootPath(root + "/moved/")); // the settings' storage root, changed
        listAction(list, R.id.tv_delete_all);
        ((AlertDialog) DialogUtil.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sites().isEmpty());
        FileUtils.updateRootPath(root + "/");
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_tip).getVisibility());
        // With no sites left, the map menu only shows a toast, starts nothing and leaves the list
        // open.
        menu(list, R.id.ll_look_map);
        assertEquals("没有采集记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    @Test
    public void exportIsRefusedBehindActivation() throws Exception {
        login();
        ManualCollectionActivity form = Robolectric.buildActivity(ManualCollectionActivity.class).setup().get();
        pickLandType(form, 1, 1);
        pickMainPlant(form, 3);
        click(form, R.id.btn_done);
        Site site = sites().get(0);
        site.isBackup = 2; // as a finished backup leaves it
        DBHelperSite db = new DBHelperSite(form);
        db.update(site);
        db.close();

        ManualCollectionListActivity list = list();
        // For an unactivated account the export menu shows a refusal dialog and writes no KML
        // under the list title's name.
        menu(list, R.id.ll_kml);
        assertEquals("账号未激活，不能导出", shadowOf((AlertDialog) DialogUtil.dialog).getMessage().toString());
        assertFalse(new File(FileUtils.getManualCollectionPath() + "/" + list.getString(R.string.activity_title_manual_record_list) + ".kml").exists());

        // what the list runs once the gate passes
        assertTrue(ExportFileUtil.exportSiteKml(list, "sites"));
        // Export writes sites.kml in the collection folder, which must carry the saved land type
        // code and the crop picked at cell 3.
        File kml = new File(FileUtils.getManualCollectionPath(), "sites.kml");
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<土地利用类型1_code=\"20\"/>"));
        assertTrue(text, text.contains("<主要种植成分=\"" + form.getString(R.string.middle_rice) + "\"/>"));
    }

    /**
     * Each call opens and closes its own connection, so reads see committed rows and leave no
     * handle open.
     */
    private static List<Site> sites() {
        DBHelperSite db = new DBHelperSite(RuntimeEnvironment.getApplication());
        List<Site> all = db.queryAll();
        db.close();
        return all;
    }

    /**
     * Writes one site through its own connection and closes it before returning.
     */
    private static void save(Site site) {
        DBHelperSite db = new DBHelperSite(RuntimeEnvironment.getApplication());
        db.save(site);
        db.close();
    }

    /**
     * Builds the list screen and waits until its adapter has rows, failing if none appear.
     */
    private static ManualCollectionListActivity list() throws Exception {
        ManualCollectionListActivity list = Robolectric.buildActivity(ManualCollectionListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0));
        return list;
    }

    /** Taps the first site and then the dialog's row id; returns what that row started. */
    private static Intent listAction(ManualCollectionListActivity list, int id) throws Exception {
        ListView rows = list.findViewById(R.id.listView);
        // Debounce is cleared before the row tap and the clock advanced before the dialog tap, so
        // neither tap is refused as a fast click.
        Debounce.reset();
        rows.performItemClick(null, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Null when the tapped row started no activity.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Opens the title bar's menu and taps its row id. */
    private static void menu(ManualCollectionListActivity list, int id) {
        // The title bar's right icon opens the pop menu, whose row is then tapped; idle lets the
        // row's work finish.
        click(list, R.id.iv_right);
        list.pop.getViewById(id).performClick();
        idle();
    }

    /** Land type from the form: row group, cell child of the scheme the stand-in server serves. */
    private static void pickLandType(ManualCollectionActivity form, int group, int child) throws Exception {
        click(form, R.id.ll_land_type);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        ChoiceLandTypeActivity types = Robolectric.buildActivity(ChoiceLandTypeActivity.class, started.intent).setup().get();
        pickInGrid(types, group, child);
        // The picker's own result code and intent are handed back to the form, as the system would
        // do when it finishes.
        shadowOf(form).receiveResult(started.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
    }

    /**
     * Opens the crop picker from form's main plant row and picks cell in it.
     */
    private static void pickMainPlant(Activity form, int cell) {
        click(form, R.id.ll_main_plant);
        pickMainPlant(form, cell, shadowOf(form).getNextStartedActivityForResult());
    }

    /** Picks cell in the crop picker that form started. */
    private static void pickMainPlant(Activity form, int cell, ShadowActivity.IntentForResult started) {
        ChoiceMainPlantActivity picker = Robolectric.buildActivity(ChoiceMainPlantActivity.class, started.intent).setup().get();
        clickCell(picker.findViewById(R.id.gridView), cell);
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Waits for the scheme list's adapter, then builds row's view detached from the screen and
     * clicks cell in that view's grid.
     */
    private static void pickInGrid(Activity a, int row, int cell) throws Exception {
        ListView list = a.findViewById(R.id.ep_list);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        clickCell(list.getAdapter().getView(row, null, list).findViewById(R.id.gridView), cell);
    }

    /**
     * Advances the clock a second so the click passes the fast-click check, then clicks with
     * position and id both set to cell.
     */
    private static void clickCell(GridView grid, int cell) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
    }

    /**
     * Returns the brightest RGB value in the lower-right quarter with alpha forced opaque; masking
     * off alpha keeps every compared value non-negative, so Math.max orders colours only.
     */
    private static int whitest(Bitmap b) {
        int best = 0;
        for (int y = b.getHeight() / 2; y < b.getHeight(); y++) {
            for (int x = b.getWidth() / 2; x < b.getWidth(); x++) {
                best = Math.max(best, b.getPixel(x, y) & 0xFFFFFF);
            }
        }
        return best | 0xFF000000;
    }

    /** Registers a phone through RegisterActivity and logs in through LoginActivity. */
    private static void login() throws Exception {
        // With sTel at 1 this gives 13911110001; the suffix is zero-padded to four digits.
        String tel = String.format("1391111%04d", ++sTel);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phoneNum", tel)).setup().get();
        // Registration makes the server issue a code, which is read back from the rule once it is
        // available.
        assertTrue(waitFor(() -> server.lastCode(tel) != null));
        ((TextView) r.findViewById(R.id.code)).setText(server.lastCode(tel));
        ((TextView) r.findViewById(R.id.password)).setText("secret1");
        click(r, R.id.btn_register);
        // Each screen finishes on success, and waiting for that keeps login complete before the
        // caller's next step.
        assertTrue(waitFor(r::isFinishing));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) l.findViewById(R.id.phone)).setText(tel);
        ((TextView) l.findViewById(R.id.password)).setText("secret1");
        click(l, R.id.email_sign_in_button);
        assertTrue(waitFor(l::isFinishing));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks after a second, past CommentUtil.isFastClick's 500 ms. */
    static void click(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs everything already queued on the main looper without advancing time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
