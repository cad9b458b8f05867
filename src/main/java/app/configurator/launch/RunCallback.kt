/*
 * Runs the validation action's callback when invoked; a null callback leaves run doing nothing.
 */
package app.configurator.launch

import app.configurator.launch.ConfiguratorLauncher.ValidationAction
import io.reactivex.rxjava3.functions.Action

class RunCallback(
    private val p: ValidationAction<*>
) : Action {
    override fun run() {
        p.callback?.call()
    }
}
