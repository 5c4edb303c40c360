// Stand-in for Sceneform's Quaternion (Sceneform is not served and renders natively).
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    /** the rotation that turns a node's forward (-z) to forwardInWorld, its up towards upInWorld */
    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 upInWorld) {
        Vector3 back = forwardInWorld.normalized().scaled(-1);
        Vector3 right = Vector3.cross(upInWorld, back).normalized();
        Vector3 up = Vector3.cross(back, right);
        // rotation matrix with columns right, up, back, to a quaternion
        Quaternion q = new Quaternion();
        float trace = right.x + up.y + back.z;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            q.w = s / 4;
            q.x = (up.z - back.y) / s;
            q.y = (back.x - right.z) / s;
            q.z = (right.y - up.x) / s;
        } else if (right.x > up.y && right.x > back.z) {
            float s = (float) Math.sqrt(1 + right.x - up.y - back.z) * 2;
            q.w = (up.z - back.y) / s;
            q.x = s / 4;
            q.y = (up.x + right.y) / s;
            q.z = (back.x + right.z) / s;
        } else if (up.y > back.z) {
            float s = (float) Math.sqrt(1 + up.y - right.x - back.z) * 2;
            q.w = (back.x - right.z) / s;
            q.x = (up.x + right.y) / s;
            q.y = s / 4;
            q.z = (back.y + up.z) / s;
        } else {
            float s = (float) Math.sqrt(1 + back.z - right.x - up.y) * 2;
            q.w = (right.y - up.x) / s;
            q.x = (back.x + right.z) / s;
            q.y = (back.y + up.z) / s;
            q.z = s / 4;
        }
        return q;
    }
}
