package app.visualization

import android.view.View

/**
 * Two toolbars swapped one for the other by [ToolbarSwapRunnable]: [dataLayers] holds them.
 */
class BaseController(
    /** The toolbar going and the toolbar coming. */
    val dataLayers: ToolbarLayers
) {
    /** The toolbar shown until now, [previousView], and the one shown next, [nextView]. */
    class ToolbarLayers(val previousView: View?, val nextView: View?)
}
