package app.configuration.providers

import app.configuration.chooser.ConfiguratorChooser
import app.configuration.chooser.ConfiguratorControllerImpl

/** Gives the part chooser's helper of the configurator. */
object HelperProvider {

    /** The helper of the configurator now: [ConfiguratorControllerImpl.helper]. */
    fun current(): ConfiguratorChooser = ConfiguratorControllerImpl.instance.helper
}
