/*
 * Static helpers around the platform check and request for two permissions: writing external
 * storage and fine location. The answer to a request arrives in the activity's
 * onRequestPermissionsResult carrying request code 1 for storage or 2 for location, which is how
 * callers tell the two apart. The has methods return true only when the permission is granted, so
 * a denial and a permission not yet asked for look the same.
 */
package cn.seltalor.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 存储与定位权限的检查和申请
 */
public class PermissionHelper {
    private static final int STORAGE_REQUEST_CODE = 1;
    private static final int GPS_REQUEST_CODE = 2;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;

    public static boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{STORAGE}, STORAGE_REQUEST_CODE);
    }

    public static boolean hasGPSPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, GPS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestGPSPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{GPS}, GPS_REQUEST_CODE);
    }
}
