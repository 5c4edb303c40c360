// Stand-in for what ARCore sees through the device camera (no camera or motion tracking here):
// a small in-memory scene that a try or test fills. Each Session.update() takes a frame of it:
// the camera's pose and tracking state, the feature points and the planes found.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

public final class World {
    /** where the camera is and where it looks (along its local -z, y up) */
    public static Pose cameraPose = Pose.IDENTITY;
    public static TrackingState trackingState = TrackingState.TRACKING;
    public static TrackingFailureReason trackingFailureReason = TrackingFailureReason.NONE;

    static final List<Integer> sIds = new ArrayList<>();
    static final List<float[]> sPoints = new ArrayList<>();
    static final List<Plane> sPlanes = new ArrayList<>();

    private World() {
    }

    public static void addPoint(int id, float x, float y, float z, float confidence) {
        sIds.add(id);
        sPoints.add(new float[]{x, y, z, confidence});
    }

    /** a plane through centerPose, whose local y is its normal, extentX by extentZ metres */
    public static void addPlane(Pose centerPose, float extentX, float extentZ) {
        sPlanes.add(new Plane(centerPose, extentX, extentZ));
    }

    public static void clear() {
        cameraPose = Pose.IDENTITY;
        trackingState = TrackingState.TRACKING;
        trackingFailureReason = TrackingFailureReason.NONE;
        sIds.clear();
        sPoints.clear();
        sPlanes.clear();
    }
}
