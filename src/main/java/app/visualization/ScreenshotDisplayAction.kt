/*
 * Shows a saved screenshot on the main view if its file exists: it loads the image with Glide
 * using the view's no-cache options, wires delete and share to the screenshot manager, and fades
 * the container in.
 */
package app.visualization

import app.sender.AnimationType
import app.sender.ViewAnimator
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.util.AnimationStyle

class ScreenshotDisplayAction(val host: VisualizationMainFragment.PendingState) : (VisualizationMainFragmentView) -> Unit {
    public override fun invoke(visualization: VisualizationMainFragmentView) {
        val file = host.screenshotFile
        // A null or missing file skips the display, but the tools are still hidden below.
        if (file != null && file.exists()) {
            // Set as soon as display starts, before Glide has finished loading the image.
            host.screenshotShown = true
            val animationType = AnimationType.ANIMATE
            val manager = host.fragment.mScreenshotManager
            val screenshotImage = visualization.screenshot.screenshotImage
            Glide.with(visualization.context)
                .load(file)
                .apply(VisualizationMainFragmentView.noCacheOptions)
                .into(screenshotImage)
            visualization.screenshot.deleteButton.setOnClickListener { manager.delete() }
            visualization.screenshot.shareButton.setOnClickListener { manager.share() }
            val animator = ViewAnimator.of(visualization.screenshot.screenshotContainer, AnimationStyle.ALPHA_IN)
            animator.type = animationType
            animator.start()
        }
        host.fragment.hideRalralixTools()
    }
}
