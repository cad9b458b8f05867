package app.splashscreen.tutorial

import app.cache.error.CatalogErrorHandler
import app.cache.error.ErrorMessage
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity

/**
 * Forwards catalog errors to the splash screen, which displays them.
 */
class ActivityErrorHandler(private val activity: SplashScreenActivity) : CatalogErrorHandler {
    override fun onError(error: ErrorMessage.Error) {
        activity.showError(error)
    }
}
