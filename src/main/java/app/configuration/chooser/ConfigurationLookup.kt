package app.configuration.chooser

import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable

internal class ConfigurationLookup(
    private val instanceId: Long,
    val targetType: ConfigToolboxTargetType,
) : (AppContext) -> Single<Configuration> {
    override fun invoke(appContext: AppContext): Single<Configuration> {
        val configuration = (appContext as ConfiguratorControllerImpl).services.configurations.find(instanceId)
        return if (configuration != null) {
            // The callable reads the target type back from this instance
            Single.fromCallable(OverridableTargetsCallable(configuration, this) as Callable<Configuration>)
        } else {
            // Both branches build a Single. A missing configuration is passed as an exception
            // value instead of being thrown.
            Single.error(IllegalStateException("No configuration for instance id $instanceId"))
        }
    }
}
