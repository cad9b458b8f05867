package com.talrerel.osmose.android.util

/**
 * How a view enters or leaves the screen; [app.sender.ViewAnimator] plays it.
 */
enum class AnimationStyle {
    /** Fades in; the view becomes visible. */
    ALPHA_IN,

    /** Fades out; the view is then gone. */
    ALPHA_OUT,

    /** Slides up from below its place into it; the view becomes visible. */
    FROM_SIDE_VERTICAL,

    /** Slides in from the left of its place into it; the view becomes visible. */
    FROM_SIDE_HORIZONTAL,

    /** Slides left out of its place; the view is then gone. */
    TO_THE_SIDE,

    /** Slides down out of its place; the view is then gone. */
    TO_THE_BOTTOM,

    /** Slides up out of its place; the view is then gone. */
    TO_THE_TOP,

    /** Folds to no height; the view is then gone. */
    COLLAPSE_HEIGHT,

    /** Unfolds from no height to its own; the view becomes visible. */
    EXPAND_HEIGHT,
}
