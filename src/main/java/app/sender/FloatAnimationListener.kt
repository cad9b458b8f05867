package app.sender

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup

/**
 * Once [animator] has faded the current view of [container] out, puts [newView] in its place and
 * fades it in over [duration] ms.
 */
class FloatAnimationListener(
    private val animator: ObjectAnimator,
    private val container: ViewGroup,
    private val newView: View,
    private val duration: Long,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        container.removeAllViews()
        newView.alpha = 0f
        container.addView(newView)
        AnimatorManager.floatAnimator(newView, AnimatorManager.Property.ALPHA, 0f, 1f).setDuration(duration).start()
    }
}
