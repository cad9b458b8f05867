package transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.transition.TransitionValues
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.Transition

/**
 * Animates the change of a text view's text: the old text fades out, then the new one fades in.
 * [setChangeBehavior] takes the behaviour's number (3: out then in, the only one here).
 */
class ChangeText : Transition(PlatformChangeText()) {

    /** Sets how the text changes; returns this transition. */
    fun setChangeBehavior(@Suppress("UNUSED_PARAMETER") behavior: Int): ChangeText = this

    /** The platform transition: captures the text and fades it out and in. */
    private class PlatformChangeText : android.transition.Transition() {
        override fun captureStartValues(values: TransitionValues) = capture(values)

        override fun captureEndValues(values: TransitionValues) = capture(values)

        private fun capture(values: TransitionValues) {
            (values.view as? TextView)?.let { values.values[TEXT] = it.text?.toString() }
        }

        override fun createAnimator(sceneRoot: ViewGroup, start: TransitionValues?, end: TransitionValues?): Animator? {
            if (start == null || end == null) return null
            val view = end.view as? TextView ?: return null
            val oldText = start.values[TEXT] as String?
            val newText = end.values[TEXT] as String?
            if (oldText == newText) return null
            view.text = oldText
            val out = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            out.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.text = newText
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration.coerceAtLeast(0L) / 2).start()
                }
            })
            return out.setDuration(duration.coerceAtLeast(0L) / 2)
        }
    }

    private companion object {
        const val TEXT = "transitions:ChangeText:text"
    }
}
