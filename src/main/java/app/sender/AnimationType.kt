package app.sender

/**
 * Whether a view change is played as an animation or applied at once.
 */
enum class AnimationType {
    /** Played as an animation. */
    ANIMATE,

    /** Applied at once. */
    INSTANT,
}
