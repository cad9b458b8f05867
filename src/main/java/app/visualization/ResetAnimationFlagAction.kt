package app.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Reset [VisualizationMainFragment.PendingState.isPending] to `false`.
 */
class ResetAnimationFlagAction(
        /**
         * State whose [VisualizationMainFragment.PendingState.isPending] flag is reset.
         */
        private val state: VisualizationMainFragment.PendingState) : () -> Unit {

    override fun invoke() {
        // Only clears the flag; unlike ResetAnimationFlagCallback, no buttons are redisplayed or
        // refreshed.
        state.isPending = false
    }
}
