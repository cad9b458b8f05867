package app.visualization

import app.ar.tracking.TrackingStates
import app.configuration.chooser.ConfiguratorControllerImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * One shared instance for every orientation subscription; it holds no state itself.
 */
object OrientationStateConsumer : Consumer<TrackingStates.OrientationState> {
    public override fun accept(state: TrackingStates.OrientationState) {
        val config = ConfiguratorControllerImpl.instance.session
        // Stored before the listeners run, so each of them sees the new orientation.
        config.orientationState = state
        // Tell every screen about the new orientation.
        ConfiguratorControllerImpl.instance.deviceOrientationChanged()
    }
}
