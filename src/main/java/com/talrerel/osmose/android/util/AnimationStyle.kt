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

    /** Slides down out of its place; the view is then gone. */
    TO_THE_BOTTOM,
}
