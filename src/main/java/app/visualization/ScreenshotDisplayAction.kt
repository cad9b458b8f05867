package app.visualization

import app.core.provider.CoreHolder
import app.core.state.AppCore
import app.ui.AnimationMode
import app.sender.AnimationType
import app.sender.ViewAnimator
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ScreenshotDisplayAction(val host: VisualizationMainFragment.PendingState) : (VisualizationMainFragmentView) -> Unit {
    public override fun invoke(visualization: VisualizationMainFragmentView) {
        val file = (CoreHolder.get() as AppCore).screenshotHolder.screenshotFile()
        // A null or missing file skips the whole display, but the tools are still hidden below.
        if (file != null && file.exists()) {
            // Flag set before loading, so pending state counts the screenshot as shown.
            host.screenshotShown = true
            val animationType = AnimationMode.ANIMATE
            val manager = host.fragment.mScreenshotManager
            val screenshotImage = visualization.screenshot.screenshotImage
            Glide.with(visualization.context)
                .load(file)
                .apply(VisualizationMainFragmentView.GLIDE_SCREENSHOTS_OPTIONS)
                .into(screenshotImage)
            // Both buttons use the manager read when this action runs.
            visualization.screenshot.delete.setOnClickListener { manager.discardScreenshot() }
            visualization.screenshot.share.setOnClickListener { manager.shareScreenshot() }
            val animator = ViewAnimator.of(visualization.screenshot.screenshotContainer, AnimationType.ALPHA_IN)
            animator.animType = animationType
            animator.start()
        }
        // Runs whether or not a screenshot was displayed.
        host.fragment.hideRalralixTools()
    }
}
