// Stand-in for ARCore's HitResult (ARCore needs the device): where a tap's ray met a plane.
package com.google.ar.core;

public class HitResult {
    private final Plane mPlane;
    private final Pose mHitPose;
    final float mDistance;

    HitResult(Plane plane, Pose hitPose, float distance) {
        mPlane = plane;
        mHitPose = hitPose;
        mDistance = distance;
    }

    public Anchor createAnchor() {
        return mPlane.createAnchor(mHitPose);
    }

    public Plane getTrackable() {
        return mPlane;
    }

    public Pose getHitPose() {
        return mHitPose;
    }
}
