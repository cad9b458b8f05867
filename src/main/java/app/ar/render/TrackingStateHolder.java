package app.ar.render;

import app.ar.tracking.TrackingStates;
import app.observable.Observable;
import app.observable.ObservableValue;

/**
 * Keeps the last orientation and tells listeners only when it changes.
 */
public class TrackingStateHolder implements TrackingStates {

	public final ObservableValue<OrientationState> orientationState;
	public final ObservableValue<TrackingStatus> trackingState;
	public TrackingStatus trackingStatus;
	public OrientationState orientation;

	public TrackingStateHolder() {
		orientationState = new ObservableValue<>(OrientationState.ORIENTATION_ENOUGH, true);
		trackingStatus = TrackingStatus.SEARCHING;
		trackingState = new ObservableValue<>(trackingStatus, true);
		orientation = OrientationState.ORIENTATION_ENOUGH;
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
		return null;
	}


}
