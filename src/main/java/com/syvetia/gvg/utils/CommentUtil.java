/*
 * Static helpers whose only state is the last accepted click time: click throttling, hiding the
 * soft keyboard, package and network checks, dp-to-px conversion, opening an image through a
 * FileProvider URI and writing GPS tags into a photo's EXIF.
 */
package com.syvetia.gvg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 通用工具：防重复点击、键盘、网络、尺寸换算、图片查看与 EXIF
 */
public class CommentUtil {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Shared by every caller, so a tap anywhere within 500 ms of any accepted tap counts as fast;
     * elapsedRealtime is unaffected by wall-clock changes.
     */
    private static long lastClickTime;

    /** 两次点击间隔过短时返回 true，该次点击应忽略 */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet. A rejected tap does not move lastClickTime, so the window runs
        // from the last accepted tap; with taps at 1000, 1300 and 1600 ms, 1300 is ignored and
        // 1600 is accepted.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 是否安装了指定包名的应用 */
    public static boolean checkInstelledAPK(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline in the two
        // callers.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getdip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 90 dp at density 2.75 is
        // 247.5, plus 0.5 gives 248.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 用系统图片查看器打开图片 */
    public static void showImageBySystem(Context context, String path) {
        // The authority is the package name plus ".provider", so a matching provider must be
        // declared; read permission is granted to the viewer, and NEW_TASK lets a non-activity
        // context start it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 把经纬度与高程写入照片的 EXIF */
    public static void writeExif(String path, double lat, double lon, double alt) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, StringUtil.gpsExifInfoConvert(lat));
            // The ref tags carry the hemisphere, N/S and E/W, taken from the sign of each
            // coordinate.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, StringUtil.gpsExifInfoConvert(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
            // Altitude is stored in hundredths of its absolute value, with the sign in
            // ALTITUDE_REF ("0" above sea level, "1" below); −12.345 m gives "1235/100" and ref
            // "1".
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(alt) * 100) + "/100");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, alt >= 0 ? "0" : "1");
            exif.saveAttributes();
        } catch (IOException e) {
            // Failures are only logged; the caller is not told whether the tags were saved.
            LogUtil.e("CommentUtil", "writeExif: " + e.getMessage());
        }
    }
}
