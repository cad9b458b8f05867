package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn by its [Painter]: the configurator's guidance arrows and sights.
 */
class TalrerelAnimatedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var painter: Painter? = null

    /** Makes [painter] draw the view. */
    fun setPainter(painter: Painter?) {
        this.painter = painter
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        painter?.paint(canvas, width, height)
    }

    /** Draws a [TalrerelAnimatedView]. */
    interface Painter {
        /** Draws on [canvas], [width] by [height] pixels. */
        fun paint(canvas: Canvas, width: Int, height: Int)
    }

    /** A stroke of [thickness] pixels. */
    abstract class StrokePainter(thickness: Int) : Painter {
        protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = thickness.toFloat()
        }
    }

    /**
     * An arrow of [thickness] pixels pointing to the side [direction] names (0 the left, 1 the
     * right), across the view's height.
     */
    class ArrowPainter(thickness: Int, private val direction: Int) : StrokePainter(thickness) {
        override fun paint(canvas: Canvas, width: Int, height: Int) {
            val tip = if (direction == 0) 0f else width.toFloat()
            val back = if (direction == 0) width.toFloat() else 0f
            val path = Path()
            path.moveTo(back, 0f)
            path.lineTo(tip, height / 2f)
            path.lineTo(back, height.toFloat())
            canvas.drawPath(path, paint)
        }
    }

    /** A square sight of [size] pixels, of [thickness] pixels, centred: the marker's search. */
    class SearchSightPainter(private val size: Int, thickness: Int) : StrokePainter(thickness) {
        override fun paint(canvas: Canvas, width: Int, height: Int) {
            val left = (width - size) / 2f
            val top = (height - size) / 2f
            canvas.drawRect(left, top, left + size, top + size, paint)
        }
    }

    /** The corners of the camera's frame, of [thickness] pixels: the white page's photo. */
    class CameraSightPainter(thickness: Int) : StrokePainter(thickness) {
        override fun paint(canvas: Canvas, width: Int, height: Int) {
            val arm = minOf(width, height) / 8f
            val w = width.toFloat()
            val h = height.toFloat()
            for ((x, y, dx, dy) in listOf(
                floatArrayOf(0f, 0f, 1f, 1f), floatArrayOf(w, 0f, -1f, 1f),
                floatArrayOf(0f, h, 1f, -1f), floatArrayOf(w, h, -1f, -1f),
            )) {
                canvas.drawLine(x, y, x + dx * arm, y, paint)
                canvas.drawLine(x, y, x, y + dy * arm, paint)
            }
        }
    }
}
