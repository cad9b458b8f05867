package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer

/**
 * input resources
 * returns if this button should display
 */
internal object MultiSelectFlag : Function1<Resources, Boolean> {
    /**
     * Ignores the resources; follows only the app config's multi-select flag.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().isMultiSelectEnabled()
}
