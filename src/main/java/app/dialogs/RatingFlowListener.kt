package app.dialogs

import android.view.View
import app.analytics.events.AppContextHolder.AnalyticsTracker
import app.data.project.PreferencesData
import app.item.factory.DataLayer
import core.controller.listeners.events.RatingEvent
import com.talrerel.osmose.core.controller.helpers.RatingRules

/**
 * The answers of the rating prompt's step for the unhappy user (see [RatingDialog.configureBadRating]),
 * and the closing of the prompt.
 */
internal object RatingFlowListener {

    /** Closes the prompt without sending a cause. */
    val dismiss = View.OnClickListener { view ->
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_UNHAPPY_DECLINE)
        close(view, later = false)
    }

    /** Closes the prompt, to send a cause later. */
    val later = View.OnClickListener { view ->
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_UNHAPPY_LATER)
        close(view, later = true)
    }

    /**
     * Closes the rating prompt that shows [view]: it comes back some days later when the user
     * answered [later], else never (the rules of [RatingRules]).
     */
    fun close(view: View, later: Boolean) {
        RatingRules.answered(PreferencesData(DataLayer.instance()), later)
        var parent: View? = view
        while (parent != null && parent.tag !is RatingDialog) {
            parent = parent.parent as? View
        }
        (parent?.tag as? RatingDialog)?.dismiss()
    }
}
