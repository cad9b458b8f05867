package app.dialogs

import android.view.View
import app.analytics.events.AnalyticsTracker
import app.analytics.tracking.RatingEvent

internal object UnhappyAcceptListener : View.OnClickListener {
    /**
     * Only records the event. It is attached to the close button once a cause has been sent.
     */
    override fun onClick(v: View) {
        AnalyticsTracker.get().track(RatingEvent.RATING_UNHAPPY_ACCEPT)
    }
}
