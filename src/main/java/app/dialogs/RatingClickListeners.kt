package app.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics.events.AppContextHolder.AnalyticsTracker
import core.controller.listeners.events.RatingEvent

/** The answers of the rating prompt's step that asks the happy user to rate the app (see [RatingDialog.configureRealRating]). */
internal object RatingClickListeners {

    /** Opens the app's page in the store, to rate it, and closes the prompt. */
    val positive = View.OnClickListener { view ->
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_ACTION_ACCEPT)
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + view.context.packageName)))
        } catch (e: ActivityNotFoundException) {
            // No store on the device: there is nowhere to rate the app.
        }
        RatingFlowListener.close(view, later = false)
    }

    /** Closes the prompt: the user does not rate the app. */
    val negative = View.OnClickListener { view ->
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_ACTION_DECLINE)
        RatingFlowListener.close(view, later = false)
    }

    /** Closes the prompt, which asks again later. */
    val later = View.OnClickListener { view ->
        AnalyticsTracker.get().trackEvent(RatingEvent.RATING_ACTION_LATER)
        RatingFlowListener.close(view, later = true)
    }
}
