/*
 * Forwards each error it receives as an ErrorHandler to the splash screen activity's showError.
 */
package app.splashscreen.tutorial

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import com.talrerel.osmose.core.controller.error.ErrorHandler

class ActivityErrorHandler(private val activity: SplashScreenActivity) : ErrorHandler {
    override fun onError(error: TalrerelError) {
        activity.showError(error)
    }
}
