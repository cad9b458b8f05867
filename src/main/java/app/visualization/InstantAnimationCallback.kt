package app.visualization

import app.sender.AnimationType

/**
 * Shows the buttons of a [VisualizationMainFragmentView] with [AnimationType.INSTANT].
 */
object InstantAnimationCallback : (VisualizationMainFragmentView) -> Unit {

    override fun invoke(fragmentViewContent: VisualizationMainFragmentView) {
        // Unlike ResetAnimationFlagCallback, no animation and no pending flag handling.
        fragmentViewContent.displayButtons(AnimationType.INSTANT)
    }
}
