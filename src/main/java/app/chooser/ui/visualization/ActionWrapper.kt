package app.chooser.ui.visualization

import core.tools.interfaces.Action0

/** Runs [action] when there is one; with none it does nothing. */
class ActionWrapper(private val action: Action0?) : Action0 {
    override fun call() {
        action?.call()
    }
}
