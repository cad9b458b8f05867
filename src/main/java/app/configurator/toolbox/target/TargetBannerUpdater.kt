/*
 * Function object that pushes the owner's top banner state, the inverted visible flag and the
 * stored recap to every listener of an app context.
 */
package app.configurator.toolbox.target

import app.configuration.chooser.AppContext
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap

class TargetBannerUpdater(
    private val owner: ConfiguratorUIImpl,
    private val visible: Boolean,
    private val recap: TopBannerRecap
) : (AppContext) -> Unit {
  override fun invoke(appContext: AppContext) {
    for (target in appContext.listenerManager.listeners) {
      // getTopBannerState is called again for each listener, and the visible flag is negated
      // before it is passed.
      target.updateTopBanner(owner.getTopBannerState(), !visible, recap)
    }
  }
}
