package interfaces

import app.ar.tracking.TrackingStates
import app.observable.Observable

/**
 * The AR session's states as the configurator's screen follows them: the tracking status
 * (searching, initializing, tracking a plane), whether the camera is tilted enough, and whether it
 * stands far enough from the floor's spot.
 */
interface ARStatesInterface {
    /** The tracking status, told on each change. */
    fun trackingState(): Observable<TrackingStates.TrackingStatus>

    /** Whether the camera is tilted enough, told on each change. */
    fun orientationState(): Observable<TrackingStates.OrientationState>

    /** Whether the camera is far enough from the floor's spot, now. */
    fun distanceState(): TrackingStates.DistanceState
}
