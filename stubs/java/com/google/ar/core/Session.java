// Stand-in for ARCore's Session (ARCore needs the device, its camera and motion tracking): opens
// on a device that declares AR support, and each update() takes a Frame of World.
package com.google.ar.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Size;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Opens on any device that declares FEATURE_CAMERA_AR, with none of ARCore's install or version
 * checks; camera configs report the display's size, and the chosen camera config is only stored.
 */
public class Session {
    public enum Feature { SHARED_CAMERA }

    private final Context mContext;
    private Config mConfig = new Config();
    private CameraConfig mCameraConfig;
    private boolean mResumed;
    private int mWidth;
    private int mHeight;

    public Session(Context context, Set<Feature> features) throws UnavailableArcoreNotInstalledException,
            UnavailableApkTooOldException, UnavailableSdkTooOldException, UnavailableDeviceNotCompatibleException {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)) {
            throw new UnavailableDeviceNotCompatibleException();
        }
        mContext = context;
    }

    /** the camera's image at each frame rate the filter lets through: the display's size */
    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        List<CameraConfig> configs = new ArrayList<>();
        for (CameraConfig.TargetFps fps : filter.mTargetFps) {
            configs.add(new CameraConfig(new Size(dm.widthPixels, dm.heightPixels), fps));
        }
        return configs;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        mCameraConfig = cameraConfig;
    }

    public Config getConfig() {
        return mConfig;
    }

    public void configure(Config config) {
        mConfig = config;
    }

    public void resume() throws CameraNotAvailableException {
        // A missing camera permission gives CameraNotAvailableException here, where ARCore throws
        // SecurityException.
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new CameraNotAvailableException();
        }
        mResumed = true;
    }

    public void pause() {
        mResumed = false;
    }

    /** the size of the view the frames are shown in */
    public void setDisplayGeometry(int displayRotation, int widthPx, int heightPx) {
        mWidth = widthPx;
        mHeight = heightPx;
    }

    public Frame update() throws CameraNotAvailableException {
        // A paused session throws CameraNotAvailableException here; ARCore throws
        // SessionPausedException.
        if (!mResumed) {
            throw new CameraNotAvailableException();
        }
        return new Frame(SystemClock.elapsedRealtimeNanos(), mWidth, mHeight);
    }
}
