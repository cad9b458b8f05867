package app.visualization

import com.talrerel.osmose.android.util.AnimationStyle
import android.view.View
import app.sender.ViewAnimator
import app.sender.ViewHelper

/**
 * Hides the [VisualizationMainFragmentView.occultationView] and animates it with the given [AnimationStyle], then
 * hides the [VisualizationMainFragmentView.touchInterceptView] and sets it to [View.GONE].
 */
class TouchInterceptHideRunnable(
        /**
         * [VisualizationMainFragmentView] that contains the occultation view and the touch intercept view
         */
        private val host: VisualizationMainFragmentView,
        /**
         * [AnimationStyle] to use for the occultation view
         */
        private val animType: AnimationStyle
) : Runnable {
    override fun run() {
        ViewHelper.hide(host.occultationView)
        // The occultation view is animated with the caller's animType after being hidden.
        ViewAnimator.of(host.occultationView, animType).start()
        // Forced to GONE after hiding, so the intercept view takes no layout space and receives no
        // touches.
        ViewHelper.hide(host.touchInterceptView)
        host.touchInterceptView.visibility = View.GONE
    }
}
