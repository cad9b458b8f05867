package app.sdk.implementation

import android.content.Context
import android.util.Log
import app.analytics.events.AnalyticsApp
import app.analytics.events.AppInterface
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The SDK's own choices, used when the application gives no implementation of its own. It stands
 * in for the analytics service, which is not reached here: events and screens go to the log.
 *
 * @param context the application's context
 */
open class DefaultAppInterface(context: Context) : AppInterface {

    /** A forced update brings only the documents the application needs to run. */
    override fun downloadMode(): DownloadMode = DownloadMode.REQUIRED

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
}
