package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import ui.views.support.CornerFrameDrawer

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

    /**
     * Draws a view's shapes with the view's paint: told of the view's size, then asked to set the
     * paint up and to draw.
     */
    interface Drawer {
        /** The view is now [width] by [height] pixels. */
        fun onSizeChanged(width: Int, height: Int)

        /** Sets [paint] up before drawing. */
        fun prepare(paint: Paint?)

        /** Draws on [canvas] with [paint]. */
        fun onDraw(canvas: Canvas, paint: Paint?)
    }

    /**
     * The corners of the camera's frame: the white page's photo, drawn by [CornerFrameDrawer]
     * (whose corners are 6 pixels thick, so [thickness] is not used).
     */
    class CameraSightPainter(thickness: Int) : Painter {
        private val drawer = CornerFrameDrawer()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        private var size = Pair(-1, -1)

        override fun paint(canvas: Canvas, width: Int, height: Int) {
            if (size != Pair(width, height)) {
                size = Pair(width, height)
                drawer.onSizeChanged(width, height)
            }
            drawer.prepare(paint)
            drawer.onDraw(canvas, paint)
        }
    }
}
