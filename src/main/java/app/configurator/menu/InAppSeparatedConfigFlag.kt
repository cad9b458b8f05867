/*
 * Reports the model configuration's in-app separated config setting, ignoring resources; it reads
 * the same static value as InAppSeparatedConfigCheck.
 */
package app.configurator.menu

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

internal object InAppSeparatedConfigFlag : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        return ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    }
}
