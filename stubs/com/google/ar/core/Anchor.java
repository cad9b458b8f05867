/**
 * Stand-in for ARCore's Anchor (com.google.ar.core), a device service not served here: a fixed
 * pose in the world that the session keeps tracking while it tracks the camera.
 */
package com.google.ar.core;

/** A point fixed in the world. */
public class Anchor {
    private final Pose pose;
    private final Session session;
    private boolean detached;

    Anchor(Pose pose, Session session) {
        this.pose = pose;
        this.session = session;
    }

    /** The anchor's pose in the world. */
    public Pose getPose() {
        return pose;
    }

    /** Tracked while the session tracks the camera; stopped once detached. */
    public TrackingState getTrackingState() {
        return detached ? TrackingState.STOPPED : session.cameraTrackingState();
    }

    /** Stops tracking the anchor. */
    public void detach() {
        detached = true;
    }
}
