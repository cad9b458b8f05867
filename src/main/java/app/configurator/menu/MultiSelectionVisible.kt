/*
 * Shows multi-selection only when both the app config and the model configuration enable it;
 * either one being false hides it.
 */
package app.configurator.menu

import android.content.res.Resources
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

internal object MultiSelectionVisible : Function1<Resources, Boolean> {
    override fun invoke(
        resources: Resources
    ): Boolean = DataLayer.AppContext.config().isMultiSelectEnabled() && ModelConfiguration.isMultiSelectionEnabled
}
