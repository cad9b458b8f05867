package app.visualization

import app.sender.AnimationType2

/**
 * Shows the buttons of a [VisualizationMainFragmentView] with [AnimationType2.INSTANT].
 */
object InstantAnimationCallback : (VisualizationMainFragmentView) -> Unit {

    override fun invoke(fragmentViewContent: VisualizationMainFragmentView) {
        // Unlike ResetAnimationFlagCallback, no animation and no pending flag handling.
        fragmentViewContent.displayButtons(AnimationType2.INSTANT)
    }
}
