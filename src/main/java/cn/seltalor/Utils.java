/*
 * Static helpers for camera images, bitmaps and screen metrics, sharing no state. getNewBitMap
 * draws text on a rounded-rectangle label sized to the text, using dip2px for the text size.
 * saveBitmapToGallery writes a bitmap as a timestamped JPEG and broadcasts a media-scanner request
 * for it. imageToByteArray turns a camera Image into JPEG bytes: a JPEG image is copied straight
 * from its first plane, while YUV_420_888 goes through YUV_420_888toNV21 and then NV21toJPEG.
 */
package cn.seltalor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.Image;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    private static final int COLOR_FormatI420 = 1;
    private static final int COLOR_FormatNV21 = 2;

    /**
     * Text is measured at 64dp, and the bitmap is padded 100 px wider and 50 px taller than its
     * bounds, so bounds of 200x60 give a 300x110 bitmap. The text starts at x=50, centring it
     * horizontally, with its baseline at textHeight+25 (85 in that example). The white fill shows
     * only at the corners outside the rounded rectangle.
     */
    public static Bitmap getNewBitMap(int color, float radius, String text){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dip2px(64));
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int textWidth = Math.abs(r.right - r.left);
        int textHeight = Math.abs(r.top - r.bottom);
        int width = textWidth + 100;
        int height = textHeight +50;
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(255,255,255,255));
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0f,0f,width,height);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, 50, textHeight + 25, paint);
        return bitmap;
    }

    /**
     * Uses the system display metrics, so no Context is needed; at density 3, 64dp becomes 192 px.
     */
    public static float dip2px(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,Resources.getSystem().getDisplayMetrics());
    }

    /**
     * An activity reports its window's default display metrics, and any other context reports its
     * resource metrics; the result is {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 将图片保存至图库
     * @param context 上下文
     * @param bmp 图片位图
     * @return 返回保存后的文件名
     */
    public static String saveBitmapToGallery(Context context, Bitmap bmp){
        // The folder sits at the external storage root; mkdir creates only this last level.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                +File.separator+"Forest");
        if(!appDir.exists()){
            appDir.mkdir();
        }
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // The name has one-second resolution, so two saves within the same second write to the
        // same file, and the later one replaces the earlier.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateTimeStr = simpleDateFormat.format(date);
        String fileName = dateTimeStr+".jpg";
        File file = new File(appDir, fileName);
        boolean rtn;
        try{
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100; rtn is false when encoding fails, and the method then returns an empty
            // string.
            rtn = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }catch(IOException e){
            e.printStackTrace();
            // An empty string also signals an I/O failure to the caller.
            return "";
        }
        if(rtn){
            return fileName;
        }else{
            return "";
        }
    }

    /**
     * Returns null for any format other than JPEG or YUV_420_888.
     */
    public static byte[] imageToByteArray(Image image) {
        byte[] data = null;
        if(image.getFormat() == ImageFormat.JPEG){
            Image.Plane[] planes = image.getPlanes();
            // A JPEG image keeps its whole encoded stream in plane 0, so the buffer's capacity
            // bytes are copied as is.
            ByteBuffer buffer = planes[0].getBuffer();
            data = new byte[buffer.capacity()];
            buffer.get(data);
        }else if(image.getFormat() == ImageFormat.YUV_420_888){

            data = NV21toJPEG(
                    YUV_420_888toNV21(image),
                    image.getWidth(), image.getHeight());
        }
        return data;
    }
    /** * 从Image对象中获取数据  *  */
    static byte[] YUV_420_888toNV21 (Image image){
        ByteBuffer yBuffer, uBuffer, vBuffer;
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];
        yBuffer = yPlane.getBuffer();
        uBuffer = uPlane.getBuffer();
        vBuffer = vPlane.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        //目标数组
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Each Y row is copied without the padding its row stride may add.
        for (int row = 0; row < height; row++) {
            // Moves to the start of each Y row by the row stride, so only width bytes per row are
            // copied into the packed output.
            yBuffer.position(row * yPlane.getRowStride());
            yBuffer.get(nv21, row * width, width);
        }
        // NV21 stores chroma after the Y plane as interleaved V,U pairs, one pair for each 2x2
        // block; each pair is read through the planes' own row and pixel strides.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // Each chroma row in NV21 is width bytes (width/2 V,U pairs); for 640x480, row 1
                // col 2 lands at 307200+640+4 = 307844.
                int pos = width * height + row * width + col * 2;
                nv21[pos] = vBuffer.get(row * vPlane.getRowStride() + col * vPlane.getPixelStride());
                nv21[pos + 1] = uBuffer.get(row * uPlane.getRowStride() + col * uPlane.getPixelStride());
            }
        }
        return nv21;
    }
 
    /**
     * NV21(YUV420SP) 转 JPEG
     */
    private static byte[] NV21toJPEG(byte[] nv21, int width, int height) {
        // A null strides array makes YuvImage treat rows as packed at width, which matches the
        // array built above; the whole frame is encoded at quality 100.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);//100是输出质量
        return out.toByteArray();
    }
}
