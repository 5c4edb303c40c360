package com.syvetia.gvg.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * errorResId is the drawable shown when loading fails. RESULT caches the transformed image rather
 * than the source. The Activity overloads tie the request to that activity's lifecycle.
 */
public class ImageLoadUtil {
    public static void loadImage(Activity activity, ImageView iv, String url, int errorResId) {
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorResId).into(iv);
    }

    public static void loadImage(Context context, ImageView iv, String url, int errorResId) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorResId).into(iv);
    }

    public static void loadImage(Activity activity, ImageView iv, File file, int errorResId) {
        Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorResId).into(iv);
    }

    public static void loadImage(Context context, ImageView iv, File file, int errorResId) {
        Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorResId).into(iv);
    }
}
