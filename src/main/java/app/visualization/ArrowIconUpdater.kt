package app.visualization

import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.ViewAnimator
import com.talrerel.osmose.android.burov.R

/**
 * This action animates the arrow icon. It first sets the icon and then fades in the
 * [VisualizationTopBarView.bannerRecapButton].
 */
internal class ArrowIconUpdater (
        /**
         * [VisualizationTopBarView] to animate the arrow.
         */
        private val holder: VisualizationTopBarView,
        /**
         * Whether to show the bottom arrow instead of the top one.
         */
        private val isBottom: Boolean) : () -> Unit {

    override fun invoke() {
        // The icon is swapped before the fade-in starts, so the button fades in showing the new
        // arrow rather than the old one.
        holder.bannerRecapButton.setImageResource(if (isBottom)
            R.drawable.ic_action_arrow_bottom
        else
            R.drawable.ic_action_arrow_top)
        ViewAnimator.of(holder.bannerRecapButton, AnimationStyle.ALPHA_IN).start()
    }
}
