/*
 * Returns the app config's configurator-extra switch, ignoring the resources passed in.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

internal object ConfiguratorExtraFlag : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean = DataLayer.AppContext.config().isConfiguratorExtraEnabled()
}
