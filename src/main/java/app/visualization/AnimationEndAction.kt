/*
 * Runs on the main view for a pending capture: it delivers the capture's result instantly, matches
 * the white-page camera to the session's 3D mode, applies any queued toolbox change, then
 * schedules the delayed 3D fragment check.
 */
package app.visualization

import app.configuration.chooser.ConfiguratorControllerImpl
import app.sender.AnimationType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class AnimationEndAction(val outer: ShowAfterAction) : (VisualizationMainFragmentView) -> Unit {
    public override fun invoke(it: VisualizationMainFragmentView) {
        val capture = outer.holder
        capture.fragment.onNewPageResult(capture.result, AnimationType.INSTANT)
        if (ConfiguratorControllerImpl.instance.session.mode3d == Mode3d.WHITEPAGE_CAMERA) outer.holder.fragment.showWhitePageCamera() else outer.holder.fragment.hideWhitePageCamera()
        outer.holder.fragment.pendingToolboxChange?.invoke(it)
        // Cleared after running, so a queued change is applied only once.
        outer.holder.fragment.pendingToolboxChange = null
        // The delay is the platform's long animation time.
        outer.holder.handler.postDelayed(
            DelayedFragmentReplaceRunnable(this),
            it.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        )
    }
}
