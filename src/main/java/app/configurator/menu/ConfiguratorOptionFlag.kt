/*
 * Returns the app config's configurator-option switch; the resources argument is not used.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

internal object ConfiguratorOptionFlag : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean = DataLayer.AppContext.config().isConfiguratorOptionEnabled()
}
