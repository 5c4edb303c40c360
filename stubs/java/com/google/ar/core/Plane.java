// Stand-in for ARCore's Plane (ARCore needs the device): a found flat surface, its centre pose
// (local y is the normal) and its extents along local x and z.
package com.google.ar.core;

public class Plane {
    private final Pose mCenterPose;
    private final float mExtentX;
    private final float mExtentZ;

    Plane(Pose centerPose, float extentX, float extentZ) {
        mCenterPose = centerPose;
        mExtentX = extentX;
        mExtentZ = extentZ;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    /** where the ray from origin along dir meets this plane inside its extents, or null */
    HitResult hit(float[] origin, float[] dir) {
        float[] n = mCenterPose.rotateVector(new float[]{0, 1, 0});
        float[] c = mCenterPose.getTranslation();
        float denom = n[0] * dir[0] + n[1] * dir[1] + n[2] * dir[2];
        if (Math.abs(denom) < 1e-6f) {
            return null;
        }
        float t = (n[0] * (c[0] - origin[0]) + n[1] * (c[1] - origin[1]) + n[2] * (c[2] - origin[2])) / denom;
        if (t < 0) {
            return null;
        }
        float[] p = {origin[0] + t * dir[0], origin[1] + t * dir[1], origin[2] + t * dir[2]};
        float[] local = mCenterPose.inverse().compose(Pose.makeTranslation(p[0], p[1], p[2])).getTranslation();
        if (Math.abs(local[0]) > mExtentX / 2 || Math.abs(local[2]) > mExtentZ / 2) {
            return null;
        }
        Pose hitPose = new Pose(p, new float[]{mCenterPose.qx(), mCenterPose.qy(), mCenterPose.qz(), mCenterPose.qw()});
        return new HitResult(this, hitPose, t);
    }
}
