package app.ar.tracking;

/** Observe Tracking states */
public interface TrackingStates {

	/** Status of current distance */
	enum DistanceState {
		DISTANCE_NOT_ENOUGH, DISTANCE_ENOUGH
	}

	/** Orientation Status */
	enum OrientationState {
		ORIENTATION_NOT_ENOUGH, ORIENTATION_ENOUGH
	}

	/** The tracking status */
	enum TrackingStatus {
		SEARCHING, INITIALIZING, TRACKING
	}
}
