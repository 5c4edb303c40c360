// Stand-in for SettingsCompat (not served here): the overlay ("draw over other apps") permission.
package ezy.assist.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsCompat {

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Only the system can grant the permission itself; returns whether it is granted. */
    public static boolean setDrawOverlays(Context context, boolean allowed) {
        return canDrawOverlays(context) == allowed;
    }

    /** Opens the system page where the user grants the permission. */
    public static void manageDrawOverlays(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
