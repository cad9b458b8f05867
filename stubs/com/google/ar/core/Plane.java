/**
 * Stand-in for ARCore's Plane (com.google.ar.core), a device service not served here: a flat
 * surface the session found, with its centre pose (Y up), its extent and its boundary polygon.
 */
package com.google.ar.core;

import java.nio.FloatBuffer;

/** A plane of the world. */
public class Plane implements Trackable {

    /** Which way the plane faces. */
    public enum Type {
        HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL
    }

    private final Type type;
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;
    TrackingState trackingState = TrackingState.TRACKING;

    Plane(Type type, Pose centerPose, float extentX, float extentZ) {
        this.type = type;
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public Type getType() {
        return type;
    }

    /** The pose of the plane's centre; its Y axis is the plane's normal. */
    public Pose getCenterPose() {
        return centerPose;
    }

    /** The plane's length along its centre pose's X axis, in metres. */
    public float getExtentX() {
        return extentX;
    }

    /** The plane's length along its centre pose's Z axis, in metres. */
    public float getExtentZ() {
        return extentZ;
    }

    /** The boundary, as (x, z) pairs in the centre pose's frame, in metres: here the extent's rectangle. */
    public FloatBuffer getPolygon() {
        float x = extentX / 2f;
        float z = extentZ / 2f;
        return FloatBuffer.wrap(new float[] {-x, -z, x, -z, x, z, -x, z});
    }

    @Override
    public TrackingState getTrackingState() {
        return trackingState;
    }
}
