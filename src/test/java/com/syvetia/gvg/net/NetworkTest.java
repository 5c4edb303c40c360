/*
 * Exercises the app's HTTP layer against the server that ServerRule starts for the class. It
 * covers downloading and parsing the land-type scheme list, reading the version code, the update
 * dialog XUpdate raises for the version-check URL, and download progress. Asynchronous outcomes
 * are awaited by polling a condition with ServerRule.waitFor.
 */
package com.syvetia.gvg.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.syvetia.gvg.ServerRule;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.LandTypeConfig;
import com.syvetia.gvg.utils.FileUtils;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import io.reactivex.Observable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * As a class rule, one server serves every test in this class and is shut down after the last
     * one.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void landTypeSchemeListIsDownloadedAndParsed() {
        String path = FileUtils.getLandTypePath("zh") + Constants.CONFIG_LAND_TYPE_FILE_NAME;
        // The zh scheme list is saved at the requested path, and that same path must come back;
        // its first entry must name the default scheme file.
        String saved = HttpWrapper.downloadLandTypeFile("zh", path, Constants.CONFIG_LAND_TYPE_FILE_NAME).blockingFirst();
        assertEquals(path, saved);
        List<LandTypeConfig> configs = Observable.wrap(LandTypeConfig.analyzeData(new File(saved))).blockingFirst();
        assertTrue(configs.size() >= 2);
        assertEquals(Constants.DEFAULT_LAND_TYPE_FILE_NAME, configs.get(0).getFile());
    }

    @Test
    public void checkVersionReadsServerVersionCode() {
        assertEquals(145, HttpWrapper.checkVersion().blockingFirst().getVersion_code());
    }

    @Test
    public void updateCheckThroughRegisteredServiceOffersNewVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XUpdate.newBuild(activity).updateUrl(HttpWrapper.checkVersionUrl).update();
        // The check completes asynchronously, so the test polls until Robolectric has recorded an
        // alert dialog; its title must carry the newer version name.
        assertTrue(ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowTitle(dialog).contains("1.4.5"));
    }

    @Test
    public void downloadReportsProgressAsFraction() throws Exception {
        // Starting at -1 makes the final check fail if onProgress never ran; the AtomicReferences
        // let the anonymous callback hand values back to the test.
        AtomicReference<Float> last = new AtomicReference<>(-1f);
        AtomicReference<File> done = new AtomicReference<>();
        File dir = new File(FileUtils.getFilrDirPath(), "apk");
        // onStart and onError do nothing, so a failed download only shows up as waitFor timing out
        // on done.
        new OKHttpUpdateHttpService().download("http://app-server.example/zmgvg/app/gvg.apk", dir.getPath(), "gvg.apk",
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        last.set(progress);
                    }

                    @Override
                    public void onSuccess(File file) {
                        done.set(file);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
        assertTrue(ServerRule.waitFor(() -> done.get() != null));
        // Idling the main looper runs any progress callbacks still queued there, so last holds the
        // final value. That value must be 1, which means progress is a fraction; a percentage
        // would end at 100.
        ShadowLooper.idleMainLooper();
        assertEquals(1f, last.get(), 0.001f);
        assertTrue(done.get().length() > 0);
    }

    private static String shadowTitle(AlertDialog dialog) {
        // The title is read through the Robolectric shadow because AlertDialog has no public title
        // getter; String.valueOf turns a null title into the text "null".
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
