/*
 * Function object that calls onVisible or onHidden on each listener of an app context, chosen by
 * the constructor's visible flag.
 */
package app.configurator.toolbox.target

import app.configuration.chooser.AppContext

class TargetVisibilityUpdater(private val visible: Boolean) : (AppContext) -> Unit {
  override fun invoke(appContext: AppContext) {
    for (target in appContext.listenerManager.listeners) {
      if (visible) target.onVisible() else target.onHidden()
    }
  }
}
