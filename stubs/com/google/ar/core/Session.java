/**
 * Stand-in for ARCore's Session (com.google.ar.core), a device service not served here. Each
 * {@link #update} is one camera frame. The camera stands 1.3 m above the floor (the world's y = 0)
 * at the origin, looking along minus Z and tilted 30 degrees down. The session tracks the camera
 * after its first {@link #TRACKING_AFTER_FRAMES} frames, and finds one horizontal plane after
 * {@link #PLANE_AFTER_FRAMES} frames: 2 m by 2 m, centred where the camera's view meets the floor.
 * A test or a ./start step may make it lose tracking ({@link #setTrackingLost}); found again, it
 * counts its frames afresh and tracks the same plane again.
 */
package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An AR session. */
public class Session {
    /** Frames before the camera is tracked. */
    public static final int TRACKING_AFTER_FRAMES = 30;
    /** Frames before the plane is found. */
    public static final int PLANE_AFTER_FRAMES = 75;

    private static final float CAMERA_HEIGHT = 1.3f;
    private static final double CAMERA_TILT = Math.toRadians(-30);

    private static volatile boolean trackingLost;
    private static volatile boolean cameraOn;

    private final Pose cameraPose = new Pose(new float[] {0f, CAMERA_HEIGHT, 0f},
            new float[] {(float) Math.sin(CAMERA_TILT / 2), 0f, 0f, (float) Math.cos(CAMERA_TILT / 2)});
    private Plane plane;
    private int framesTracked;
    private boolean resumed;
    private TrackingState cameraState = TrackingState.PAUSED;

    /** A session for the app of {@code context}. */
    public Session(Context context) {
    }

    /** Stand-in control: the session loses the camera's tracking (true) or may find it again (false). */
    public static void setTrackingLost(boolean lost) {
        trackingLost = lost;
    }

    /** Stand-in control: whether a session's camera films (the 3D view then shows its picture). */
    public static boolean isCameraOn() {
        return cameraOn;
    }

    /** Starts (or restarts) the camera. */
    public void resume() {
        resumed = cameraOn = true;
    }

    /** Stops the camera: frames can no longer be taken. */
    public void pause() {
        resumed = cameraOn = false;
    }

    /** Ends the session. */
    public void close() {
        resumed = cameraOn = false;
    }

    /** Takes the next camera frame. Throws {@link IllegalStateException} while paused. */
    public Frame update() {
        if (!resumed) {
            throw new IllegalStateException("The session is paused");
        }
        if (trackingLost) {
            framesTracked = 0;
        } else {
            framesTracked++;
        }
        cameraState = framesTracked > TRACKING_AFTER_FRAMES ? TrackingState.TRACKING : TrackingState.PAUSED;
        if (framesTracked > PLANE_AFTER_FRAMES && plane == null) {
            plane = floorInView();
        }
        if (plane != null) {
            plane.trackingState = framesTracked > PLANE_AFTER_FRAMES ? TrackingState.TRACKING : TrackingState.PAUSED;
        }
        return new Frame(this, new Camera(cameraState, cameraPose));
    }

    /** The trackables of {@code type} found so far. */
    @SuppressWarnings("unchecked")
    public <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        if (plane != null && type.isInstance(plane)) {
            return Collections.singletonList((T) plane);
        }
        return Collections.emptyList();
    }

    /** An anchor at {@code pose}. */
    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose, this);
    }

    TrackingState cameraTrackingState() {
        return cameraState;
    }

    /** The hits of the screen point: the plane's pose, while the camera and the plane are tracked. */
    List<HitResult> hitTest() {
        List<HitResult> hits = new ArrayList<>();
        if (cameraState == TrackingState.TRACKING && plane != null && plane.getTrackingState() == TrackingState.TRACKING) {
            hits.add(new HitResult(plane.getCenterPose(), plane, this));
        }
        return hits;
    }

    /** The floor plane where the camera's view meets y = 0, facing up. */
    private Plane floorInView() {
        float[] z = cameraPose.getZAxis();
        // The camera looks along minus Z: the floor is met t metres along that ray.
        float t = cameraPose.ty() / z[1];
        Pose center = new Pose(new float[] {cameraPose.tx() - t * z[0], 0f, cameraPose.tz() - t * z[2]}, new float[] {0f, 0f, 0f, 1f});
        return new Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, center, 2f, 2f);
    }
}
