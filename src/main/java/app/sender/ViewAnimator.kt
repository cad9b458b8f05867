package app.sender

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import com.talrerel.osmose.android.util.AnimationStyle

/**
 * Plays an [AnimationStyle] on a view: set [type], then [start]. A new start on the view stops
 * the animation it was playing, leaving it where it was.
 */
class ViewAnimator private constructor(private val view: View, private val style: AnimationStyle) {

    /** Animated or at once; animated by default. */
    var type: AnimationType = AnimationType.ANIMATE

    /** How long the animation lasts, in ms; the platform's short animation time when null. */
    var duration: Long? = null

    /** How long the animation waits before playing, in ms. */
    var startDelay: Int = 0

    /** How the animation runs over its time; the platform's default when null. */
    var interpolator: Interpolator? = null

    /**
     * Whether the style is played backwards: a view coming in from the side goes out the way it
     * came. A style with no opposite plays as it is.
     */
    var reversed: Boolean = false

    /** Runs once the animation has ended (at once when applied at once). */
    var onEnd: (() -> Unit)? = null

    /** Whether a view taken off the screen is also disabled. */
    var disableView: Boolean = false

    /** Whether a view taken off the screen keeps its place (invisible) rather than being gone. */
    var mustBeInvisible: Boolean = false

    /** The visibility of a view taken off the screen. */
    private val hiddenVisibility: Int
        get() = if (mustBeInvisible) View.INVISIBLE else View.GONE

    /** Hides the view as [mustBeInvisible] and [disableView] say, then runs [onEnd]. */
    private fun hidden() {
        view.visibility = hiddenVisibility
        if (disableView) view.isEnabled = false
        onEnd?.invoke()
    }

    /**
     * Plays the style. A slide of a view not laid out yet (of no height) is applied at once, as
     * there is no distance to play it over.
     */
    fun start() {
        view.animate().cancel()
        val animate = type == AnimationType.ANIMATE
        val duration = this.duration ?: view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        fun animation(): ViewPropertyAnimator = view.animate().setDuration(duration).setStartDelay(startDelay.toLong())
            .also { animator -> interpolator?.let { animator.interpolator = it } }
        val style = if (reversed) REVERSES[style] ?: style else style
        when (style) {
            AnimationStyle.ALPHA_IN -> {
                if (view.visibility != View.VISIBLE) {
                    view.alpha = 0f
                    view.visibility = View.VISIBLE
                }
                if (animate) animation().alpha(1f).withEndAction { onEnd?.invoke() }.start()
                else {
                    view.alpha = 1f
                    onEnd?.invoke()
                }
            }
            AnimationStyle.ALPHA_OUT -> {
                if (animate && view.visibility == View.VISIBLE) {
                    animation().alpha(0f).withEndAction { hidden() }.start()
                } else {
                    view.alpha = 0f
                    hidden()
                }
            }
            AnimationStyle.FROM_SIDE_VERTICAL -> {
                val wasShown = view.visibility == View.VISIBLE
                view.visibility = View.VISIBLE
                if (animate && view.height > 0) {
                    if (!wasShown) view.translationY = view.height.toFloat()
                    animation().translationY(0f).withEndAction { onEnd?.invoke() }.start()
                } else {
                    view.translationY = 0f
                    onEnd?.invoke()
                }
            }
            AnimationStyle.FROM_SIDE_HORIZONTAL -> {
                val wasShown = view.visibility == View.VISIBLE
                view.visibility = View.VISIBLE
                if (animate && view.width > 0) {
                    if (!wasShown) view.translationX = -view.width.toFloat()
                    animation().translationX(0f).withEndAction { onEnd?.invoke() }.start()
                } else {
                    view.translationX = 0f
                    onEnd?.invoke()
                }
            }
            AnimationStyle.TO_THE_SIDE -> {
                if (animate && view.visibility == View.VISIBLE && view.width > 0) {
                    animation().translationX(-view.width.toFloat()).withEndAction { hidden() }.start()
                } else {
                    hidden()
                }
            }
            AnimationStyle.TO_THE_BOTTOM, AnimationStyle.TO_THE_TOP -> {
                val distance = if (style == AnimationStyle.TO_THE_TOP) -view.height.toFloat() else view.height.toFloat()
                if (animate && view.visibility == View.VISIBLE && view.height > 0) {
                    animation().translationY(distance).withEndAction { hidden() }.start()
                } else {
                    hidden()
                }
            }
            AnimationStyle.COLLAPSE_HEIGHT -> {
                if (animate && view.visibility == View.VISIBLE && view.height > 0) {
                    view.pivotY = 0f
                    animation().scaleY(0f).withEndAction {
                        view.scaleY = 1f
                        hidden()
                    }.start()
                } else {
                    hidden()
                }
            }
            AnimationStyle.EXPAND_HEIGHT -> {
                val wasShown = view.visibility == View.VISIBLE
                view.visibility = View.VISIBLE
                if (animate && !wasShown && view.height > 0) {
                    view.pivotY = 0f
                    view.scaleY = 0f
                    animation().scaleY(1f).withEndAction { onEnd?.invoke() }.start()
                } else {
                    view.scaleY = 1f
                    onEnd?.invoke()
                }
            }
        }
    }

    companion object {
        /** The style that plays each style backwards, for those that have one. */
        private val REVERSES = mapOf(
            AnimationStyle.FROM_SIDE_VERTICAL to AnimationStyle.TO_THE_BOTTOM,
            AnimationStyle.FROM_SIDE_HORIZONTAL to AnimationStyle.TO_THE_SIDE,
        )

        /** An animator playing [style] on [view]. */
        @JvmStatic
        fun of(view: View, style: AnimationStyle): ViewAnimator = ViewAnimator(view, style)
    }
}
