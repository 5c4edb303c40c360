// Stand-in for ARCore's PointCloud (ARCore needs the device): one frame's feature points.
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class PointCloud {
    private final int[] mIds;
    private final float[] mPoints;

    /** ids: one a point; points: x, y, z, confidence a point */
    PointCloud(int[] ids, float[] points) {
        mIds = ids;
        mPoints = points;
    }

    public IntBuffer getIds() {
        return IntBuffer.wrap(mIds);
    }

    public FloatBuffer getPoints() {
        return FloatBuffer.wrap(mPoints);
    }

    /** the buffers handed out are the frame's own copies: nothing to give back */
    public void release() {
    }
}
