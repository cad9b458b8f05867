/**
 * Stand-in for ARCore's HitResult (com.google.ar.core), a device service not served here: where a
 * ray from the screen met a trackable.
 */
package com.google.ar.core;

/** A hit of a screen point on a trackable. */
public class HitResult {
    private final Pose hitPose;
    private final Trackable trackable;
    private final Session session;

    HitResult(Pose hitPose, Trackable trackable, Session session) {
        this.hitPose = hitPose;
        this.trackable = trackable;
        this.session = session;
    }

    /** The pose of the hit point. */
    public Pose getHitPose() {
        return hitPose;
    }

    /** What was hit. */
    public Trackable getTrackable() {
        return trackable;
    }

    /** An anchor at the hit point. */
    public Anchor createAnchor() {
        return session.createAnchor(hitPose);
    }
}
