// Stand-in for ARCore's Pose (ARCore needs the device): a rigid transform, translation and unit
// rotation quaternion, with the composition, inverse and matrix form ARCore defines.
package com.google.ar.core;

public class Pose {
    public static final Pose IDENTITY = new Pose(new float[]{0, 0, 0}, new float[]{0, 0, 0, 1});

    private final float[] mT;
    private final float[] mQ;

    /** translation {x, y, z}, rotation quaternion {x, y, z, w} */
    public Pose(float[] translation, float[] rotation) {
        mT = translation.clone();
        mQ = rotation.clone();
    }

    public static Pose makeTranslation(float tx, float ty, float tz) {
        return new Pose(new float[]{tx, ty, tz}, new float[]{0, 0, 0, 1});
    }

    public float tx() { return mT[0]; }
    public float ty() { return mT[1]; }
    public float tz() { return mT[2]; }
    public float qx() { return mQ[0]; }
    public float qy() { return mQ[1]; }
    public float qz() { return mQ[2]; }
    public float qw() { return mQ[3]; }

    public float[] getTranslation() {
        return mT.clone();
    }

    /** v turned by this pose's rotation */
    public float[] rotateVector(float[] v) {
        float x = mQ[0], y = mQ[1], z = mQ[2], w = mQ[3];
        // v + 2w(q x v) + 2 q x (q x v)
        float cx = y * v[2] - z * v[1], cy = z * v[0] - x * v[2], cz = x * v[1] - y * v[0];
        return new float[]{
                v[0] + 2 * (w * cx + y * cz - z * cy),
                v[1] + 2 * (w * cy + z * cx - x * cz),
                v[2] + 2 * (w * cz + x * cy - y * cx)};
    }

    /** this transform applied after rhs (this * rhs) */
    public Pose compose(Pose rhs) {
        float[] t = rotateVector(rhs.mT);
        float[] a = mQ, b = rhs.mQ;
        return new Pose(new float[]{mT[0] + t[0], mT[1] + t[1], mT[2] + t[2]}, new float[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]});
    }

    public Pose inverse() {
        Pose turn = new Pose(new float[]{0, 0, 0}, new float[]{-mQ[0], -mQ[1], -mQ[2], mQ[3]});
        float[] t = turn.rotateVector(mT);
        return new Pose(new float[]{-t[0], -t[1], -t[2]}, turn.mQ);
    }

    /** the 4x4 column-major (OpenGL) matrix of this transform */
    public void toMatrix(float[] dest, int offset) {
        float[] x = rotateVector(new float[]{1, 0, 0});
        float[] y = rotateVector(new float[]{0, 1, 0});
        float[] z = rotateVector(new float[]{0, 0, 1});
        float[] m = {x[0], x[1], x[2], 0, y[0], y[1], y[2], 0, z[0], z[1], z[2], 0, mT[0], mT[1], mT[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
