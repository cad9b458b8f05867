/*
 * Forwards each animated frame to the owning animation's progress bar through
 * setValueWithoutReporting; the animator must yield Int values, or the cast throws.
 */
package ui.views.support

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

internal class ProgressValueListener(private val owner: TalrerelProgressBar.ValueAnimation) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.progressBar.setValueWithoutReporting(animation.animatedValue as Int)
    }
}
