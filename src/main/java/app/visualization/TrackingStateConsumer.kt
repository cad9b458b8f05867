package app.visualization

import app.ar.ArStatesInterface
import app.core.provider.CoreHolder
import app.core.state.AppCore
import io.reactivex.rxjava3.functions.Consumer

object TrackingStateConsumer : Consumer<ArStatesInterface.TrackingState> {
    public override fun accept(it: ArStatesInterface.TrackingState) {
        val features = CoreHolder.get() as AppCore
        // Prepare, update, then notify, so observers see the new tracking state.
        features.prepareUpdate()
        features.trackingState.update(it, false)
        features.changeNotifier.notifyChanged()
    }
}
