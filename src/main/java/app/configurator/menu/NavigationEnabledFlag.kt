package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * input resources
 * returns if this button should display
 */
internal object NavigationEnabledFlag : Function1<Resources, Boolean> {
    /**
     * Reads only the model configuration's navigation flag; resources and app config play no part.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = ModelConfiguration.isConfiguratorNavigationEnabled
}
