package app.dialogs

import android.view.View
import app.analytics.events.AppContextHolder.AnalyticsTracker
import core.controller.listeners.events.RatingEvent

/**
 * The answer to the rating prompt's first question, whether the user likes the app: [answer] 0
 * (yes) goes on to ask for a rating, 1 (no) to ask why.
 */
internal class RatingChoiceListener(
    private val answer: Int,
    private val ratingDialog: RatingDialog,
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (answer == 0) {
            AnalyticsTracker.get().trackEvent(RatingEvent.RATING_TEST_ACCEPT)
            ratingDialog.configureRealRating()
        } else {
            AnalyticsTracker.get().trackEvent(RatingEvent.RATING_TEST_DECLINE)
            ratingDialog.configureBadRating()
        }
    }
}
