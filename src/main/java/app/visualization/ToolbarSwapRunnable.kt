package app.visualization

import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.AnimationStyle

/**
 * Fades out the previous view of [BaseController.dataLayers] and fades in its next view.
 */
class ToolbarSwapRunnable(private val owner: BaseController) : Runnable {

    override fun run() {
        // previousView and nextView must both be non-null here, or this throws.
        val toolbarOut = owner.dataLayers.previousView!!
        val animator = ViewAnimator.of(toolbarOut, AnimationStyle.ALPHA_OUT)
        // Only the outgoing toolbar is hidden once its fade ends (the alpha-out style hides it).
        animator.start()

        val toolbarIn = owner.dataLayers.nextView!!
        val animator2 = ViewAnimator.of(toolbarIn, AnimationStyle.ALPHA_IN)
        animator2.start()
    }
}
