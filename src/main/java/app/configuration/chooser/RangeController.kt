package app.configuration.chooser

import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext

/** Joins the scene's range events to the configurator's state ([RangeEventConsumer]). */
class RangeController(
    /** The configurator's state, whose pending changes take the range selected. */
    val configuratorState: ConfiguratorContext,
)
