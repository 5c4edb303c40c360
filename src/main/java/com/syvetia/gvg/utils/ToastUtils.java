/*
 * Shows toasts from text or string resources, with optional String.format arguments and duration.
 * show makes a new toast on every call. showNoRepeat reuses one shared toast for the same context,
 * cancelling it and replacing its text. showDebug shows only when Constants.isDebug is true.
 */
package com.syvetia.gvg.utils;

import android.content.Context;
import android.widget.Toast;

import com.syvetia.gvg.contant.Constants;

import java.lang.ref.WeakReference;

/**
 * Shows Toast.
 */
public class ToastUtils {
    private ToastUtils() {
        // Thrown even if the private constructor is reached by reflection, so the class is never
        // instantiated.
        throw new AssertionError();
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    /**
     * Shared state for getToast: the context the current toast was made for, held weakly so it can
     * be collected, and that toast.
     */
    private static WeakReference<Context> context = null;
    private static Toast toast = null;

    public static Toast getToast(Context context, CharSequence text, int duration) {
        // Reuse needs the same context object by identity. A collected context reads as null and
        // forces a new toast. A reused toast keeps its first duration, so the duration argument
        // applies only when a new toast is made.
        if (ToastUtils.context != null && ToastUtils.context.get() == context && ToastUtils.toast != null) {
            ToastUtils.toast.cancel();
            ToastUtils.toast.setText(text);
        } else {
            ToastUtils.context = new WeakReference<>(context);
            // The toast is built on the application context, while the weak reference holds the
            // context that was passed in.
            ToastUtils.toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }
        return ToastUtils.toast;
    }

    public static void showNoRepeat(Context context, CharSequence msg, int duration) {
        getToast(context, msg, duration).show();
    }

    public static void showNoRepeat(Context context, CharSequence msg) {
        getToast(context, msg, Toast.LENGTH_SHORT).show();
    }


    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * With a resource id and a single int argument, Java picks show(Context, int, int) and treats
     * the int as a duration, not this varargs overload.
     */
    public static void show(Context context, int resId, Object... args) {
        show(context, String.format(context.getResources().getString(resId), args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String format, Object... args) {
        show(context, String.format(format, args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration, Object... args) {
        show(context, String.format(context.getResources().getString(resId), args), duration);
    }

    public static void show(Context context, String format, int duration, Object... args) {
        show(context, String.format(format, args), duration);
    }

    public static void showDebug(Context context, CharSequence msg) {
        if (Constants.isDebug) {
            show(context, msg);
        }
    }

    public static void showDebug(Context context, CharSequence msg, int duration) {
        if (Constants.isDebug) {
            show(context, msg, duration);
        }
    }
}
