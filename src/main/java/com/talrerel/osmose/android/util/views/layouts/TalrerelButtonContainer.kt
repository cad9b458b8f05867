package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.configurator.menu.ButtonsManager

/**
 * The configurator's button bars ([TalrerelButtonLayout]s, its children), laid over the 3D view.
 */
class TalrerelButtonContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The button bars. */
    val layouts: List<TalrerelButtonLayout>
        get() = (0 until childCount).map(::getChildAt).filterIsInstance<TalrerelButtonLayout>()

    /** The bar on the side [position]. */
    fun getLayout(position: TalrerelButtonLayout.Position): TalrerelButtonLayout =
        layouts.first { it.position == position }

    /** The views of the buttons, in every bar. */
    fun buttonViews(): List<View> = layouts.flatMap { layout -> (0 until layout.childCount).map(layout::getChildAt) }

    /** Where a help bubble is put: beside a button, in the centre, or at the bottom. */
    enum class Anchor { BUTTON, CENTER, BOTTOM }

    /**
     * How a help bubble is shown: beside [button] (for [Anchor.BUTTON]) or at its [anchor],
     * [height] by [width] pixels; [isFirst] for the first step of a help.
     */
    class HelpParams(
        val button: ButtonsManager.Buttons?,
        val anchor: Anchor,
        val height: Int,
        val width: Int,
        val isFirst: Boolean,
    )
}
