package core.controller.listeners.events

/** The user's acts that the analytics count towards the rating prompt's engagement. */
enum class RatingEvent {
    /** The configurator's top bar title was tapped. */
    PROJECT_TOP_LABEL,

    /** The configurator's top bar price was tapped. */
    PROJECT_TOP_PRICE,

    /** The configurator's banner recap was folded or unfolded. */
    BANNER_COLLAPSE,
}
