/** Stand-in for ARCore's TrackingState (com.google.ar.core), a device service not served here. */
package com.google.ar.core;

/** Whether a trackable (the camera, a plane, an anchor) is tracked now. */
public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
