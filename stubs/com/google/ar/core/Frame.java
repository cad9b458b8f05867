/**
 * Stand-in for ARCore's Frame (com.google.ar.core), a device service not served here: one camera
 * frame of the session, with the camera's state and the hit tests on what the session found.
 */
package com.google.ar.core;

import java.util.List;

/** A camera frame. */
public class Frame {
    private final Session session;
    private final Camera camera;

    Frame(Session session, Camera camera) {
        this.session = session;
        this.camera = camera;
    }

    /** The camera in this frame. */
    public Camera getCamera() {
        return camera;
    }

    /**
     * The trackables met by the ray through the screen point ({@code x}, {@code y}): the plane,
     * at its pose, while it and the camera are tracked; none otherwise.
     */
    public List<HitResult> hitTest(float x, float y) {
        return session.hitTest();
    }
}
