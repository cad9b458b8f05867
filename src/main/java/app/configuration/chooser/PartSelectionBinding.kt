package app.configuration.chooser

import app.analytics.events.ConfiguratorDisplay

/**
 * Joins the parts selected in the scene to the configurator's info panel
 * ([PartSelectionConsumer]); [ErrorMessageConsumer] shows a failure on [errorDisplay].
 */
class PartSelectionBinding(
    /** The configurator, whose info panel takes the selections. */
    val controller: AppContext,
    /** Shows the message of a failure. */
    val errorDisplay: ConfiguratorDisplay,
)
