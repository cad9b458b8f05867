package app.ar.render;

import app.ar.tracking.TrackingStates;
import app.observable.Observable;
import app.observable.ObservableValue;

/**
 * Keeps the last tracking status, orientation and distance, and tells listeners only when one
 * changes.
 */
public class TrackingStateHolder implements TrackingStates {

	public final ObservableValue<OrientationState> orientationState;
	public final ObservableValue<TrackingStatus> trackingState;
	public final ObservableValue<DistanceState> distanceState;
	public TrackingStatus trackingStatus;
	public OrientationState orientation;
	public DistanceState distance;

	public TrackingStateHolder() {
		orientationState = new ObservableValue<>(OrientationState.ORIENTATION_ENOUGH, true);
		trackingStatus = TrackingStatus.SEARCHING;
		trackingState = new ObservableValue<>(trackingStatus, true);
		orientation = OrientationState.ORIENTATION_ENOUGH;
		distance = DistanceState.DISTANCE_NOT_ENOUGH;
		distanceState = new ObservableValue<>(distance, true);
	}

	/**
	 * Used to broadcast tracking status updates
	 *
	 * @param status the tracking status
	 */
	public void setTrackingStatus(TrackingStatus status) {
		if (!status.equals(this.trackingStatus)) {
			trackingState.value = status;
			trackingState.changed = true;
			this.trackingStatus = status;
			trackingState.notifyListeners(status);
		}
	}

	public Observable<TrackingStatus> observeTracking() {
		return trackingState;
	}

	/**
	 * Used to broadcast distance updates
	 *
	 * @param distance the distance
	 */
	public void setDistance(DistanceState distance) {
		if (!distance.equals(this.distance)) {
			distanceState.value = distance;
			distanceState.changed = true;
			this.distance = distance;
			distanceState.notifyListeners(distance);
		}
	}

	/**
	 * Used to broadcast orientation updates
	 *
	 * @param orientation the orientation
	 */
	public void setOrientation(OrientationState orientation) {
		// orientation must not be null. Since the start value is ORIENTATION_ENOUGH, setting it
		// first sends no event.
		if (!orientation.equals(this.orientation)) {
			orientationState.value = orientation;
			orientationState.changed = true;
			orientationState.notifyListeners(orientation);
			this.orientation = orientation;
		}
	}

	public Observable<OrientationState> observeOrientation() {
		return orientationState;
	}

	public Observable<DistanceState> observeDistance() {
		return distanceState;
	}


}
