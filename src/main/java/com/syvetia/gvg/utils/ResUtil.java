/*
 * Static resource lookups through the application context from GVGApplication, for code that has
 * no Context of its own; colours go through ContextCompat so the call works on every API level.
 */
package com.syvetia.gvg.utils;

import androidx.core.content.ContextCompat;

import com.syvetia.gvg.base.GVGApplication;

/**
 * 通过全局上下文读取资源
 */
public class ResUtil {
    public static String getString(int resId) {
        return GVGApplication.getAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(GVGApplication.getAppContext(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return GVGApplication.getAppContext().getResources().getDimensionPixelSize(resId);
    }
}
