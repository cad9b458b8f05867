package app.configuration.chooser

import app.analytics.events.ConfiguratorDisplay

/**
 * Joins the scene's furniture moves to the configurator: [FurnitureTransformConsumer] places the
 * project's configurations through [controller], [ErrorReportConsumer] shows a failed move on
 * [errorDisplay].
 */
class FurnitureTransformBinding(
    /** The configurator, whose project takes the moves. */
    val controller: AppContext,
    /** Shows the message of a failed move. */
    val errorDisplay: ConfiguratorDisplay,
)
