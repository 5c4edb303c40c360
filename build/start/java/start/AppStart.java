/*
 * Builds the app's launcher activity inside a Robolectric test with native graphics and records
 * what each shown window displays. The order of steps matters: StubServer must be listening and
 * Constants.INTENTION_TILE_SERVER must be set before the activity is built, so that any requests
 * made during creation reach it. The main looper must also be idled before the windows are read.
 * rootViews supplies the windows by reflection, printTexts walks each root depth-first, and each
 * root is then drawn into a bitmap and written as a PNG. The server is stopped in finally, so the
 * port is released even when a step throws.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetia.gvg.contant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The start command (README): starts the app-server stand-in, creates the Application and the
 * launcher activity from the manifest under Robolectric as Android's launcher does, lets the main
 * looper run, then writes what the screen shows: the visible texts of each window on stdout and a
 * PNG of each window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(80);
        try {
            // An http URL with no port means port 80, which is the port the server above was
            // started on.
            Constants.INTENTION_TILE_SERVER = "http://127.0.0.1/tilemap/JIANGXI/";
            Context app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage returns null when the manifest declares no launcher
            // activity, and getComponent on the next line would then throw.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the activity's window
            // is attached and laid out before the roots are read.
            Robolectric.buildActivity(launcher, launch).setup();
            // Advances the main looper's clock by three seconds and runs the tasks that fall due,
            // such as posted or delayed UI work from startup.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

            // n counts only shown windows, so hidden windows are skipped in both the labels and
            // the file names. For example, shown roots at list positions 0 and 2 become window 0
            // and window 1.
            int n = 0;
            for (View root : rootViews()) {
                if (!root.isShown()) {
                    continue;
                }
                System.out.println("--- window " + n + " ---");
                printTexts(root);
                // The bitmap takes the root's laid-out size, and createBitmap throws when either
                // dimension is zero.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and nothing here creates the
                // target directory, so it must already exist.
                File png = new File("target", "start-window-" + n + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // The quality argument is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(picture: " + png.getPath() + ")");
                n++;
            }
        } finally {
            server.stop();
        }
    }

    /** The root views of all windows, in the order they were added. */
    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        // WindowManagerGlobal is a hidden platform class, so it is reached by name. Its mViews
        // field is returned as the same list object the platform holds.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }

    /**
     * Works depth-first in pre-order. isShown also checks ancestors, so a hidden view cuts off its
     * whole subtree. A TextView whose text is only whitespace prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
