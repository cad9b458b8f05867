package app.visualization

import app.sender.AnimationType
import app.sender.ViewAnimator

/**
 * Fades out the previous view of [BaseController.dataLayers] and fades in its next view.
 */
class ToolbarSwapRunnable(private val owner: BaseController) : Runnable {

    override fun run() {
        // previousView and nextView must both be non-null here, or this throws.
        val toolbarOut = owner.dataLayers.previousView!!
        val animator = ViewAnimator.animate(toolbarOut, AnimationType.ALPHA_OUT)
        // Only the outgoing toolbar is hidden once its fade ends.
        animator.hideOnEnd = true
        animator.start()

        val toolbarIn = owner.dataLayers.nextView!!
        val animator2 = ViewAnimator.animate(toolbarIn, AnimationType.ALPHA_IN)
        animator2.start()
    }
}
