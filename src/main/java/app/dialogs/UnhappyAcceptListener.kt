package app.dialogs

import android.view.View
import app.analytics.events.AppContextHolder.AnalyticsTracker
import core.controller.listeners.events.RatingEvent

internal object UnhappyAcceptListener : View.OnClickListener {
    /**
     * Records the event and closes the prompt for good. It is attached to the close button once a
     * cause has been sent.
     */
    override fun onClick(v: View) {
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_UNHAPPY_ACCEPT)
        RatingFlowListener.close(v, later = false)
    }
}
