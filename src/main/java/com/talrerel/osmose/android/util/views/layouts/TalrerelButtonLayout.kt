package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.talrerel.osmose.android.util.AnimationStyle

/**
 * A bar of the configurator's buttons, on one side of the screen ([position], read from the
 * view's tag: "LEFT", "TOP", "RIGHT" or "BOTTOM"). A side bar lists its buttons from top to
 * bottom, the top and bottom bars from left to right, in as many rows as their width needs.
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

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation == VERTICAL) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        shown().forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        val places = rows(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight)
        val width = places.maxOfOrNull { (child, x, _) -> x + child.measuredWidth + (child.layoutParams as LayoutParams).rightMargin } ?: 0
        val height = places.maxOfOrNull { (child, _, y) -> y + child.measuredHeight + (child.layoutParams as LayoutParams).bottomMargin } ?: 0
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (orientation == VERTICAL) return super.onLayout(changed, l, t, r, b)
        for ((child, x, y) in rows(r - l - paddingLeft - paddingRight)) {
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
        }
    }

    private fun shown(): List<View> = (0 until childCount).map(::getChildAt).filter { it.visibility != GONE }

    /** Where each shown button of a top or bottom bar [width] wide goes: a new row when it would go past the width. */
    private fun rows(width: Int): List<Triple<View, Int, Int>> {
        var x = 0
        var y = 0
        var rowHeight = 0
        return shown().map { child ->
            val margins = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth + margins.leftMargin + margins.rightMargin
            if (x > 0 && x + childWidth > width) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            Triple(child, x + margins.leftMargin, y + margins.topMargin).also {
                x += childWidth
                rowHeight = maxOf(rowHeight, child.measuredHeight + margins.topMargin + margins.bottomMargin)
            }
        }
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
