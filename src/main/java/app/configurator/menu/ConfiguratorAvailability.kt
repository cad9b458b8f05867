/*
 * Reports whether the configurator is available according to the app config; the resources
 * argument is ignored.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

internal object ConfiguratorAvailability : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().isConfiguratorAvailable()
}
