package app.configuration.chooser

import app.analytics.events.ConfiguratorDisplay

/**
 * The creation of a capture's mask: [appContext]'s mask loader loads it again
 * ([MaskCreationRetry]), [catalogErrorHandler] shows its failure ([MaskCreationErrorHandler]).
 */
internal class MaskCreation(
    /** The configurator, whose scene loads the masks. */
    val appContext: AppContext,
    /** Shows the message of a failed creation. */
    val catalogErrorHandler: ConfiguratorDisplay,
)
