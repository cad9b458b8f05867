/*
 * Zero-argument function object that runs a refresh over the listeners of the context given at
 * construction.
 */
package app.configurator.toolbox.target

import app.configuration.chooser.AppContext

/** Asks every registered listener to refresh. */
class ForEachTargetAction(private val configuration: AppContext) : () -> Unit {
  override fun invoke() {
    // The listener collection is read from the listener manager on each invocation, not captured
    // when the object is built.
    for (target in configuration.listenerManager.listeners) {
      target.refresh()
    }
  }
}
