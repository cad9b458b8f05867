package app.visualization

import app.core.provider.CoreHolder
import app.core.state.AppCore
import app.ui.AnimationMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class AnimationEndAction(val outer: ShowAfterAction) : (VisualizationMainFragmentView) -> Unit {
    public override fun invoke(it: VisualizationMainFragmentView) {
        val capture = outer.holder
        // Applied instantly because the animation has already ended.
        capture.fragment.onNewPageResult(capture.result, AnimationMode.INSTANT)
        if ((CoreHolder.get() as AppCore).config.mode3d == Mode3d.WHITEPAGE_CAMERA) outer.holder.fragment.onWhitepageCamera() else outer.holder.fragment.onOther()
        // Pending toolbox change runs at most once, then is cleared.
        outer.holder.fragment.pendingToolboxChange?.invoke(it)
        outer.holder.fragment.pendingToolboxChange = null
        // Waits one long animation time before the possible 3D fragment replace.
        outer.holder.handler.postDelayed(
            DelayedFragmentReplaceRunnable(this),
            it.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        )
    }
}
