// Stand-in for ARCore's CameraConfigFilter (ARCore needs the device).
package com.google.ar.core;

import java.util.EnumSet;

/**
 * Filters by frame rate only, and the session argument is ignored.
 */
public class CameraConfigFilter {
    EnumSet<CameraConfig.TargetFps> mTargetFps = EnumSet.allOf(CameraConfig.TargetFps.class);

    public CameraConfigFilter(Session session) {
    }

    public CameraConfigFilter setTargetFps(EnumSet<CameraConfig.TargetFps> targetFps) {
        mTargetFps = targetFps;
        return this;
    }
}
