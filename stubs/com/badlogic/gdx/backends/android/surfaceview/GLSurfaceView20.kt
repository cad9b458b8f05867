/**
 * Stand-in for gdx-backend-android's GLSurfaceView20, the GL surface libgdx draws on: a plain
 * placeholder view. It draws nothing of its own but a background and what its [painter] paints
 * (the engine's summary of the scene); it tells its size to its size listener and hands its touches
 * to the [inputProcessor] as libgdx's input does (touchDown, touchDragged, touchUp per pointer, in
 * view pixels).
 */
package com.badlogic.gdx.backends.android.surfaceview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.badlogic.gdx.InputProcessor

/** The placeholder 3D view. */
class GLSurfaceView20(context: Context) : View(context) {
    /** Told the view's size when it is laid out. */
    fun interface SizeListener {
        fun onSize(width: Int, height: Int)
    }

    private var sizeListener: SizeListener? = null

    /** Gets the view's touches. */
    var inputProcessor: InputProcessor? = null

    /** Paints the scene on the placeholder, after the background. */
    var painter: ((Canvas) -> Unit)? = null

    init {
        isClickable = true
        setBackgroundColor(Color.rgb(0xE4, 0xE6, 0xEA))
    }

    /** Sets what is told the view's size. */
    fun setSizeListener(listener: SizeListener) {
        sizeListener = listener
        if (width > 0 && height > 0) listener.onSize(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) sizeListener?.onSize(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        painter?.invoke(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val input = inputProcessor ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val i = event.actionIndex
                input.touchDown(event.getX(i).toInt(), event.getY(i).toInt(), event.getPointerId(i), 0)
            }
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount) {
                input.touchDragged(event.getX(i).toInt(), event.getY(i).toInt(), event.getPointerId(i))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val i = event.actionIndex
                input.touchUp(event.getX(i).toInt(), event.getY(i).toInt(), event.getPointerId(i), 0)
            }
            MotionEvent.ACTION_CANCEL -> for (i in 0 until event.pointerCount) {
                input.touchCancelled(event.getX(i).toInt(), event.getY(i).toInt(), event.getPointerId(i), 0)
            }
        }
        invalidate()
        return true
    }
}
