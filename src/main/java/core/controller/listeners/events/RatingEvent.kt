package core.controller.listeners.events

/** The user's acts that the analytics count towards the rating prompt's engagement. */
enum class RatingEvent {
    /** The configurator's top bar title was tapped. */
    PROJECT_TOP_LABEL,

    /** The configurator's top bar price was tapped. */
    PROJECT_TOP_PRICE,

    /** The configurator's banner recap was folded or unfolded. */
    BANNER_COLLAPSE,

    /** The user likes the app: the rating prompt asks for a rating. */
    RATING_TEST_ACCEPT,

    /** The user does not like the app: the rating prompt asks why. */
    RATING_TEST_DECLINE,

    /** The user answers the rating prompt later. */
    RATING_TEST_LATER,

    /** The user goes to rate the app in the store. */
    RATING_ACTION_ACCEPT,

    /** The user declines to rate the app. */
    RATING_ACTION_DECLINE,

    /** The user rates the app later. */
    RATING_ACTION_LATER,

    /** The unhappy user, having sent a cause, closes the prompt. */
    RATING_UNHAPPY_ACCEPT,

    /** The unhappy user closes the prompt without sending a cause. */
    RATING_UNHAPPY_DECLINE,

    /** The unhappy user sends a cause later. */
    RATING_UNHAPPY_LATER,
}
