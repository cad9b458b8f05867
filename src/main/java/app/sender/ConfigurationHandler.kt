/*
 * Called with a configuration, it asks the configurator launcher to display it in clean-load mode,
 * and passes an ErrorConsumer that sends failures back to the onError callback given to this
 * handler.
 */
package app.sender

import app.configurator.launch.ConfiguratorLauncher
import app.configurator.launch.SubscriptionHelper
import app.project.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Callback loading a configuration.
 */
class ConfigurationHandler(
    val subscriptions: SubscriptionHelper,
    val onError: (Throwable) -> Unit
) :
    (Configuration) -> Unit {

    override fun invoke(configuration: Configuration) {
        ConfiguratorLauncher.displayConfiguration(
            subscriptions,
            configuration,
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG,
            ErrorConsumer(this)
        )
    }
}
