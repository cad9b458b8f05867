package app.visualization

import app.ar.ArStatesInterface
import app.core.provider.CoreHolder
import app.core.state.AppCore
import io.reactivex.rxjava3.functions.Consumer

/**
 * One shared instance for every orientation subscription; it holds no state itself.
 */
object OrientationStateConsumer : Consumer<ArStatesInterface.OrientationState> {
    public override fun accept(state: ArStatesInterface.OrientationState) {
        val config = (CoreHolder.get() as AppCore).config
        // Stored before the listeners run, so each onStateChanged sees the new orientation.
        config.orientationState = state
        // Tell every registered state listener about the new orientation.
        for (listener in (config.callbacks as AppCore.Callbacks).core.stateListeners.list) {
            listener.onStateChanged()
        }
    }
}
