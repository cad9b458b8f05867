package app.configurator.launch

import app.analytics.events.AppContextHolder

/**
 * Why a user does not like the app, as the rating prompt asks; the cause chosen goes to the
 * analytics.
 */
object CauseReason {

    /** A cause of dislike offered by the rating prompt. */
    enum class BadRatingCause {
        DOWNLOAD_PROBLEMS,
        MISSING_PRODUCTS,
        AR_PROBLEMS,
        MISSING_PURCHASE,
        BUGS,
        OTHER,
    }

    /** Sends [cause] to the analytics. */
    fun submitCause(cause: BadRatingCause) {
        AppContextHolder.AnalyticsTracker.get().sendBadRatingCause(cause)
    }
}
