/*
 * Draws a text watermark onto a mutable copy of a decoded image file.
 */
package com.syvetia.gvg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片处理：水印
 */
public class ImageUtil {

    /**
     * 在图片右下角绘制文字水印，返回新的位图（原文件不变）
     *
     * @param textSize      文字大小（px）
     * @param paddingRight  距右边距离（px）
     * @param paddingBottom 距下边距离（px）
     */
    public static Bitmap drawTextToRightBottom(Context context, String imgPath, String text,
                                               int textSize, int color, int paddingRight, int paddingBottom) {
        Bitmap src = BitmapFactory.decodeFile(imgPath);
        // decodeFile returns an immutable bitmap, so a mutable ARGB_8888 copy is made for the
        // Canvas and the source is recycled at once to free its memory; an unreadable path makes
        // decodeFile return null and this call throw.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        src.recycle();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        Canvas canvas = new Canvas(bitmap);
        // x is right-aligned using the measured text width; a 1000 px wide image with 200 px text
        // and paddingRight 20 gives x = 780.
        float x = bitmap.getWidth() - bounds.width() - paddingRight;
        // y is the text baseline, so descenders such as "g" can reach below paddingBottom.
        float y = bitmap.getHeight() - paddingBottom;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
