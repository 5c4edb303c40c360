// Stand-in for ARCore's Camera (ARCore needs the device): the pose and tracking state of one
// frame, a pinhole projection of fixed vertical field of view over the view's aspect.
package com.google.ar.core;

import android.opengl.Matrix;

public class Camera {
    static final float FOV_Y = 60f;

    private final Pose mPose;
    private final TrackingState mTrackingState;
    private final TrackingFailureReason mFailureReason;
    private final float mAspect;

    Camera(Pose pose, TrackingState trackingState, TrackingFailureReason failureReason, float aspect) {
        mPose = pose;
        mTrackingState = trackingState;
        mFailureReason = failureReason;
        mAspect = aspect;
    }

    public Pose getPose() {
        return mPose;
    }

    public TrackingState getTrackingState() {
        return mTrackingState;
    }

    public TrackingFailureReason getTrackingFailureReason() {
        return mFailureReason;
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        Matrix.perspectiveM(dest, offset, FOV_Y, mAspect, near, far);
    }

    /** world to camera: the inverse of the camera's pose */
    public void getViewMatrix(float[] dest, int offset) {
        mPose.inverse().toMatrix(dest, offset);
    }
}
