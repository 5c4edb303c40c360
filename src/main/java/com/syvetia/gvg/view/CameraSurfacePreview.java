/*
 * SurfaceView that drives the legacy Camera from its holder's callbacks. surfaceCreated opens the
 * default camera on the surface. surfaceChanged stops the preview, applies JPEG format, the stored
 * size and quality and auto focus where supported, then rotates the preview and restarts it.
 * surfaceDestroyed releases the camera. mCamera is null whenever no camera is held, which
 * surfaceChanged checks, while autoFocus and takePicture use it directly.
 */
package com.syvetia.gvg.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;

/**
 * 相机预览：surface 建立时打开相机，销毁时释放；照片尺寸（"宽x高"）和质量取自设置页
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraSurfacePreview.class.getSimpleName();
    private Camera mCamera;

    public CameraSurfacePreview(Context context) {
        this(context, null);
    }

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "打开相机失败", e);
            // Reuses the release path, so a camera that opened before setPreviewDisplay failed is
            // still freed and mCamera goes back to null; holder is not read there.
            surfaceDestroyed(null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        // Parameters are changed with the preview stopped, and startPreview at the end resumes it.
        mCamera.stopPreview();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        String picSize = SpUtils.getKeyString(Constants.KEY_P_PIC_SIZE, "");
        if (StringUtil.isNotEmpty(picSize)) {
            // The stored value reads width x height: "1920x1080" splits into 1920 and 1080, and
            // trim also accepts "1920 x 1080".
            String[] size = picSize.split("x");
            parameters.setPictureSize(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
        }
        // Quality is stored as a string; when none is stored, the default "80" parses to 80.
        parameters.setJpegQuality(Integer.parseInt(SpUtils.getKeyString(Constants.KEY_P_PIC_QUALITY, "80")));
        // Auto focus is set only when the camera lists it, because setParameters rejects values
        // the camera does not support.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.setParameters(parameters);
        // 竖屏时预览旋转90度
        mCamera.setDisplayOrientation(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
        mCamera.startPreview();
    }

    /**
     * 释放相机，可重复调用（holder 可为 null）
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 相机未打开时抛出 RuntimeException
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
        mCamera.autoFocus(callback);
    }

    /**
     * Shutter and raw callbacks are null, so only the JPEG callback receives image data.
     */
    public void takePicture(Camera.PictureCallback callback) {
        mCamera.takePicture(null, null, callback);
    }
}
