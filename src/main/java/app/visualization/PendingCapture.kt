package app.visualization

import android.os.Handler
import app.ui.ResultDispatcher
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * A capture page of the configurator closing: the [result] it gave (null when none), to be shown
 * on [fragment] once the page's animation has ended; [handler] runs the steps after it.
 */
class PendingCapture(
    /** The configurator's screen. */
    val fragment: VisualizationMainFragment,
    /** What the page gave, or null. */
    val result: ResultDispatcher.Result?,
    /** Runs the later steps on the screen's thread. */
    val handler: Handler
)
