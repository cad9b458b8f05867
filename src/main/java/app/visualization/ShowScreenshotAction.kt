/*
 * Hands a screenshot display step for the pending state to the fragment's main view callback.
 */
package app.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ShowScreenshotAction(val host: VisualizationMainFragment.PendingState) : () -> Unit {
    public override fun invoke() {
        host.fragment.withMainView(ScreenshotDisplayAction(host))
    }
}
