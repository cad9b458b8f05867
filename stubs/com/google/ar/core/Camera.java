/**
 * Stand-in for ARCore's Camera (com.google.ar.core), a device service not served here: the
 * device's camera as the session tracks it.
 */
package com.google.ar.core;

/** The device's camera in a frame. */
public class Camera {
    private final TrackingState trackingState;
    private final Pose pose;

    Camera(TrackingState trackingState, Pose pose) {
        this.trackingState = trackingState;
        this.pose = pose;
    }

    /** Whether the session tracks the camera in this frame. */
    public TrackingState getTrackingState() {
        return trackingState;
    }

    /** The camera's pose in the world (it looks along its minus Z axis). */
    public Pose getPose() {
        return pose;
    }
}
