package app.analytics.events

import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * What the SDK asks of the application: its own choices, given through
 * [app.sdk.Sdk.customAppImplementation] and reached through [AppContextHolder.AnalyticsTracker].
 */
interface AppInterface {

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
}
