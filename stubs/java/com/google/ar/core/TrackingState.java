// Stand-in for ARCore's TrackingState (ARCore needs the device).
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
