/*
 * Returns the app config's launch switch; the resources argument is unused.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

internal object LaunchFlagVisible : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().isLaunchEnabled()
}
