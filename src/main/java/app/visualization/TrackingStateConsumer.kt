package app.visualization

import app.ar.tracking.TrackingStates
import app.configuration.chooser.ConfiguratorControllerImpl
import io.reactivex.rxjava3.functions.Consumer

object TrackingStateConsumer : Consumer<TrackingStates.TrackingStatus> {
    public override fun accept(it: TrackingStates.TrackingStatus) {
        val features = ConfiguratorControllerImpl.instance
        // Update, then notify, so observers see the new tracking state.
        features.session.trackingState = it
        features.arStateChanged()
    }
}
