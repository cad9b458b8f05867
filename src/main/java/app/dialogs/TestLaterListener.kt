package app.dialogs

import android.view.View
import app.analytics.events.AppContextHolder.AnalyticsTracker
import core.controller.listeners.events.RatingEvent

internal object TestLaterListener : View.OnClickListener {
    /**
     * Records the event and closes the prompt, which asks again later.
     */
    override fun onClick(v: View) {
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_TEST_LATER)
        RatingFlowListener.close(v, later = true)
    }
}
