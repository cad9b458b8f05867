package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import n1.b.a.b.c0

internal class ConfigurationLookup(
    private val instanceId: Long,
    val targetType: ConfigToolboxTargetType,
) : (AppContext) -> c0<Configuration> {
    override fun invoke(appContext: AppContext): c0<Configuration> {
        val configuration = (appContext as ConfiguratorControllerImpl).services.configurations.find(instanceId)
        return if (configuration != null) {
            // The callable reads the target type back from this instance
            c0.a(OverridableTargetsCallable(configuration, this))
        } else {
            // Both branches go through c0.a. A missing configuration is passed as an exception
            // value instead of being thrown.
            c0.a(IllegalStateException("No configuration for instance id $instanceId"))
        }
    }
}
