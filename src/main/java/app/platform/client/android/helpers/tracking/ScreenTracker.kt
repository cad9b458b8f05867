package app.platform.client.android.helpers.tracking

import android.content.Context
import android.util.Log

/**
 * Tracks the screens the user opens. Screens shown before [init] are not tracked.
 */
object ScreenTracker {

    private const val TAG = "ScreenTracker"

    /** The screens that are tracked. */
    enum class Screen {
        QRCODE,
        CART,
        WEB_LINK,
    }

    @Volatile
    private var context: Context? = null

    /**
     * Starts tracking, with the application's [context].
     */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Records that [screen] is shown.
     */
    fun track(screen: Screen) {
        if (context != null) {
            Log.i(TAG, "Screen shown: ${screen.name}")
        }
    }
}
