// Stand-in for ARCore's PointCloud (ARCore needs the device): one frame's feature points.
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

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

    /** gives the points' memory back: the buffers handed out no longer show the points */
    public void release() {
        Arrays.fill(mIds, -1);
        Arrays.fill(mPoints, 0);
    }
}
