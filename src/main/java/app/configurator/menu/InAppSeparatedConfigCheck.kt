package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * input resources
 * returns if this button should display
 */
internal object InAppSeparatedConfigCheck :
        Function1<Resources, Boolean> {
    /**
     * Returns the model configuration's in-app separated config flag; resources play no part.
     */
    override fun invoke(
        resources: Resources
    ): Boolean = ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
}
