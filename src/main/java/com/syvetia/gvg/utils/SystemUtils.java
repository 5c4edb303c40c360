/*
 * Reports the device manufacturer and opens a settings screen: first a vendor activity named by
 * explicit component, and, if starting it throws, the platform's app-details page for this
 * package.
 */
package com.syvetia.gvg.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 系统相关：手机厂商、华为权限设置页
 */
public class SystemUtils {

    /** 手机厂商，如 HUAWEI、Xiaomi */
    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 打开华为手机管家的悬浮窗权限页；没有该页面时打开本应用的设置页
     */
    public static void goHuaWeiSetting(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a context that is not an Activity start these screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // An explicit component missing on the device throws ActivityNotFoundException, which
            // is caught here as any Exception; an exception from this second start reaches the
            // caller.
            Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detail);
        }
    }
}
