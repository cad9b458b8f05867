/*
 * Returns the displayWebLinkIn3d value from the app config's settings; resources are ignored.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

internal object WebLinkIn3dFlag : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().settings.displayWebLinkIn3d
}
