package app.analytics.events

import app.configurator.parts.DialogManager
import app.project.actions.ProjectOutputMode
import app.quote.QuoteController
import app.configurator.launch.CauseReason
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import core.tools.interfaces.Action0
import core.controller.listeners.events.RatingEvent
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * What the SDK asks of the application: its own choices, given through
 * [app.sdk.Sdk.customAppImplementation] and reached through [AppContextHolder.AnalyticsTracker].
 */
interface AppInterface : AnalyticsApp {

    /**
     * Which documents a forced update of the catalogue brings to the device.
     */
    fun downloadMode(): DownloadMode

    /**
     * Sends the analytics event [action] of the application as a whole.
     */
    fun sendBasicEvent(action: AnalyticsApp.GeneralEventAction)

    /** Tells the analytics that [screen] shows [product] from now on. */
    fun startScreen(screen: AnalyticsApp.Screen, product: Furniture)

    /** Tells the analytics that [screen] no longer shows [product]. */
    fun stopScreen(screen: AnalyticsApp.Screen, product: Furniture)

    /** How a project is finalized: added to the cart, mailed, sent to a form... */
    fun projectOutputMode(): ProjectOutputMode

    /** Shows the configurator's dialog [type]; [onCancel] runs if the user cancels it. */
    fun showDialog(type: DialogManager.DialogType, onCancel: Action0?, is3DLoaded: Boolean)

    /** Hides the configurator's dialog [type]. */
    fun hideDialog(type: DialogManager.DialogType)

    /** Whether the AR help shown while loading may close now. */
    fun canCloseArHelp(): Boolean

    /** Tells the analytics that the user tapped the configurator's button of [input]. */
    fun trackButtonClick(input: ConfiguratorInputsListener.Inputs)

    /** Tells the analytics of the user's act [event]. */
    fun trackEvent(event: RatingEvent)

    /** What the quotes sent to the quote service hold. */
    fun quoteMode(): QuoteController.QuoteMode

    /** Sends to the analytics the [cause] of dislike that an unhappy user chose in the rating prompt. */
    fun sendBadRatingCause(cause: CauseReason.BadRatingCause)
    /** Tells the analytics of the tools panel's event [event]. */
    fun send(event: app.analytics.tracking.EventType)
}
