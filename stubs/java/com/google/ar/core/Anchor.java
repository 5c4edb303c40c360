// Stand-in for ARCore's Anchor (ARCore needs the device): a fixed pose in the world.
package com.google.ar.core;

public class Anchor {
    private final Pose mPose;
    private TrackingState mTrackingState = TrackingState.TRACKING;

    Anchor(Pose pose) {
        mPose = pose;
    }

    public Pose getPose() {
        return mPose;
    }

    /** ARCore stops tracking a detached anchor */
    public void detach() {
        mTrackingState = TrackingState.STOPPED;
    }
}
