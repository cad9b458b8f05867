/*
 * Runnable that posts the result handling for the fragment onto the view's UI handler, so it runs
 * later on that handler's thread.
 */
package app.visualization

import app.ui.ResultDispatcher
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ScreenshotPostRunnable(
    val fragment: VisualizationMainFragment.MainViewCallback,
    val screenshot: VisualizationMainFragmentView,
    val result: ResultDispatcher.Result
) : Runnable {
    public override fun run() {
        screenshot.uiHandler.post { VisualizationMainFragment.handleResult(fragment.fragment, result) }
    }
}
