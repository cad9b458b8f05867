/** Stand-in for ARCore's Trackable (com.google.ar.core), a device service not served here. */
package com.google.ar.core;

/** Something ARCore follows in the world: here, a plane. */
public interface Trackable {
    /** Whether it is tracked now. */
    TrackingState getTrackingState();
}
