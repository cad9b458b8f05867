/*
 * Forwards each animated frame to the owning animation's progress bar through
 * setProgressWithoutReporting; the animator must yield Int values, or the cast throws.
 */
package ui.views.support

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar

internal class ProgressIntListener(private val owner: TalrerelProgressBar.ProgressAnimation) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.progressBar.setProgressWithoutReporting(animation.animatedValue as Int)
    }
}
