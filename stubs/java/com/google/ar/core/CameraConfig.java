// Stand-in for ARCore's CameraConfig (ARCore needs the device): an image size and frame rate the
// camera offers.
package com.google.ar.core;

import android.util.Size;

public class CameraConfig {
    public enum TargetFps { TARGET_FPS_30 }

    private final Size mImageSize;
    final TargetFps mFps;

    CameraConfig(Size imageSize, TargetFps fps) {
        mImageSize = imageSize;
        mFps = fps;
    }

    public Size getImageSize() {
        return mImageSize;
    }
}
