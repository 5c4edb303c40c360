// Stand-in for Sceneform's FrameTime (Sceneform is not served and renders natively): when a frame
// starts and how long after the one before.
package com.google.ar.sceneform;

public class FrameTime {
    final long mStartNanos;
    final long mDeltaNanos;

    FrameTime(long startNanos, long deltaNanos) {
        mStartNanos = startNanos;
        mDeltaNanos = deltaNanos;
    }
}
