package app.dialogs

import android.view.View
import app.analytics.events.AnalyticsTracker
import app.analytics.tracking.RatingEvent

internal object TestLaterListener : View.OnClickListener {
    /**
     * Only records the event. Nothing on screen changes.
     */
    override fun onClick(v: View) {
        AnalyticsTracker.get().track(RatingEvent.RATING_TEST_LATER)
    }
}
