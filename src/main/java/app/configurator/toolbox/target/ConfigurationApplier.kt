/*
 * Passes an app context to the owner's internalSetToolbox, always with false as the second
 * argument.
 */
package app.configurator.toolbox.target

import app.configuration.chooser.AppContext

class ConfigurationApplier(private val owner: ConfiguratorUIImpl) : (AppContext) -> Unit {
  override fun invoke(appContext: AppContext) {
    owner.internalSetToolbox(appContext, false)
  }
}
