package app.visualization

import android.view.View
import app.sender.AnimationType
import app.sender.ViewAnimator
import app.sender.ViewHelper

/**
 * Hides the [VisualizationMainFragmentView.occultationView] and animates it with the given [AnimationType], then
 * hides the [VisualizationMainFragmentView.touchInterceptView] and sets it to [View.GONE].
 */
class TouchInterceptHideRunnable(
        /**
         * [VisualizationMainFragmentView] that contains the occultation view and the touch intercept view
         */
        private val host: VisualizationMainFragmentView,
        /**
         * [AnimationType] to use for the occultation view
         */
        private val animType: AnimationType
) : Runnable {
    override fun run() {
        ViewHelper.hide(host.occultationView)
        // The occultation view is animated with the caller's animType after being hidden.
        ViewAnimator.animate(host.occultationView, animType).start()
        // Forced to GONE after hiding, so the intercept view takes no layout space and receives no
        // touches.
        ViewHelper.hide(host.touchInterceptView)
        host.touchInterceptView.visibility = View.GONE
    }
}
