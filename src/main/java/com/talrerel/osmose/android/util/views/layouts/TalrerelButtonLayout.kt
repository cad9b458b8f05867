package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.talrerel.osmose.android.util.AnimationStyle

/**
 * A bar of the configurator's buttons, on one side of the screen ([position], read from the
 * view's tag: "LEFT", "TOP", "RIGHT" or "BOTTOM"). A side bar lists its buttons from top to
 * bottom, the top and bottom bars from left to right.
 */
class TalrerelButtonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The sides of the screen a bar can be on. */
    enum class Position { LEFT, TOP, RIGHT, BOTTOM }

    /** A button of the bar, shown by [view]. */
    class ButtonItem(val view: View)

    /** Told of the bar's size, each time it changes. */
    interface SizeListener {
        /** The bar is now [width] by [height] pixels. */
        fun onSizeChanged(width: Int, height: Int)
    }

    private var sizeListener: SizeListener? = null

    /** The side of the screen the bar is on. */
    val position: Position
        get() = Position.valueOf(tag as String)

    /** The height of the bar, in pixels. */
    val barHeight: Int
        get() = height

    init {
        orientation = if (position == Position.LEFT || position == Position.RIGHT) VERTICAL else HORIZONTAL
    }

    /** Tells [listener] of the bar's size from now on. */
    fun setSizeListener(listener: SizeListener?) {
        sizeListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeListener?.onSizeChanged(w, h)
    }

    companion object {
        /** How the buttons of [layout] come in: sliding from its side of the screen. */
        @JvmStatic
        fun animationTypeOf(layout: TalrerelButtonLayout): AnimationStyle = when (layout.position) {
            Position.LEFT, Position.RIGHT -> AnimationStyle.FROM_SIDE_HORIZONTAL
            Position.TOP, Position.BOTTOM -> AnimationStyle.FROM_SIDE_VERTICAL
        }
    }
}
