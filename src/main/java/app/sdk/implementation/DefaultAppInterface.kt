package app.sdk.implementation

import android.content.Context
import android.util.Log
import app.analytics.events.AnalyticsApp
import app.analytics.events.AppInterface
import app.analytics.tracking.EventType
import app.configurator.parts.DialogManager
import app.engine.EnginePlatform
import com.badlogic.gdx.math.Vector3
import app.project.actions.ProjectOutputMode
import app.registry.ConfiguratorRegistry
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import core.tools.interfaces.Action0
import core.controller.listeners.events.RatingEvent
import app.quote.QuoteController
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import app.configurator.launch.CauseReason
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The SDK's own choices, used when the application gives no implementation of its own. It stands
 * in for the analytics service, which is not reached here: events and screens go to the log.
 *
 * @param context the application's context
 */
open class DefaultAppInterface(private val context: Context) : AppInterface, EnginePlatform {

    /** A forced update brings only the documents the application needs to run. */
    override fun downloadMode(): DownloadMode = DownloadMode.REQUIRED

    /** Writes the new user to the log, under the tag "Analytics". */
    override fun onUserIdChanged(userId: String?) {
        Log.i("Analytics", "user: $userId")
    }

    /** Writes the event to the log, under the tag "Analytics". */
    override fun sendEvent(eventData: AnalyticsApp.FirebaseEventData) {
        Log.i("Analytics", eventData.toString())
    }

    /** Writes the user property to the log, under the tag "Analytics". */
    override fun setProperty(name: String, value: String) {
        Log.i("Analytics", "property $name: $value")
    }

    /** Writes the event to the log, under the tag "Analytics": there is no analytics service here. */
    override fun sendBasicEvent(action: AnalyticsApp.GeneralEventAction) {
        Log.i("Analytics", "application: ${action.analyticsKey}")
    }

    /** Writes the screen's start to the log, under the tag "Analytics". */
    override fun startScreen(screen: AnalyticsApp.Screen, product: Furniture) {
        Log.i("Analytics", "screen ${screen.analyticsKey} shown: ${product.reference()}")
    }

    /** Writes the screen's end to the log, under the tag "Analytics". */
    override fun stopScreen(screen: AnalyticsApp.Screen, product: Furniture) {
        Log.i("Analytics", "screen ${screen.analyticsKey} hidden: ${product.reference()}")
    }

    /** Shows the dialog on the screen that shows the configurator, if any. */
    override fun showDialog(type: DialogManager.DialogType, onCancel: Action0?, is3DLoaded: Boolean) {
        ConfiguratorRegistry.holder.get().configurator?.showDialog(type, onCancel)
    }

    /** Hides the dialog on the screen that shows the configurator, if any. */
    override fun hideDialog(type: DialogManager.DialogType) {
        ConfiguratorRegistry.holder.get().configurator?.hideDialog(type)
    }

    /** The AR help may always close: nothing here needs it to stay. */
    override fun canCloseArHelp(): Boolean = true

    /** Writes the button's tap to the log, under the tag "Analytics". */
    override fun trackButtonClick(input: ConfiguratorInputsListener.Inputs) {
        Log.i("Analytics", "configurator button: ${input.name}")
    }

    /** Writes the act to the log, under the tag "Analytics". */
    override fun trackEvent(event: RatingEvent) {
        Log.i("Analytics", "event: ${event.name}")
    }

    /**
     * The mode named by the setting PROJECT_OUTPUT_MODE, else by the string project_output_mode:
     * the quote service (CONNECTOR) by default.
     */
    override fun projectOutputMode(): ProjectOutputMode = ProjectOutputMode.valueOf(
        LocalSettings.getString(context, "PROJECT_OUTPUT_MODE") ?: context.getString(R.string.project_output_mode)
    )

    /** The quotes hold the references of the configurations and their quantities. */
    override fun quoteMode(): QuoteController.QuoteMode = QuoteController.QuoteMode.CONFIGURATION_REFERENCE

    /** Writes the cause to the log, under the tag "Analytics". */
    override fun sendBadRatingCause(cause: CauseReason.BadRatingCause) {
        Log.i("Analytics", "bad rating cause: ${cause.name}")
    }

    /** Writes the tools panel's event to the log, under the tag "Analytics". */
    override fun send(event: EventType) {
        Log.i("Analytics", "tools: ${event.analyticsKey}")
    }

    /** Models stand at the scene's origin, where the renderer puts its objects. */
    override fun markerPosition(): Vector3? = Vector3()
}
