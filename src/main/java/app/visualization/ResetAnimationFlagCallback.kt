package app.visualization

import app.sender.AnimationType
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * If the state has a pending flag, displays the buttons animated, resets
 * [VisualizationMainFragment.PendingState.isPending] and refreshes the owner's buttons.
 */
class ResetAnimationFlagCallback(
        /**
         * State whose [VisualizationMainFragment.PendingState.isPending] flag is checked and reset.
         */
        private val state: VisualizationMainFragment.PendingState) : (VisualizationMainFragmentView) -> Boolean {

    override fun invoke(fragmentViewContent: VisualizationMainFragmentView): Boolean {
        if (state.hasPending()) {
            fragmentViewContent.displayButtons(AnimationType.ANIMATE)
            // Cleared before refreshButtons, so the refresh runs with no pending flag.
            state.isPending = false
            state.fragment.updateUi()
        }

        // Always returns true, whether or not anything was pending.
        return true
    }
}
