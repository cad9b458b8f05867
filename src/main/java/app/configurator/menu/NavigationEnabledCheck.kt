package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * input resources
 * returns if this button should display
 */
internal object NavigationEnabledCheck : Function1<Resources, Boolean> {
    /**
     * Returns the model configuration's navigation flag; the resources argument is ignored.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = ModelConfiguration.isConfiguratorNavigationEnabled
}
