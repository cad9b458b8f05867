/*
 * Builds four L-shaped outlines, one per corner of the view, each time the size changes, and draws
 * them on every frame. onSizeChanged replaces the contents of the shared corner list, and onDraw
 * walks that list with whatever paint the caller passes, since prepare leaves the paint untouched.
 * Until a size is reported, the list is empty and nothing is drawn.
 */
package ui.views.support

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import java.util.ArrayList

/** Draws a frame made of 4 corners, each one being a [Path]. */
internal class CornerFrameDrawer : TalrerelAnimatedView.Drawer {
    private val corners: MutableList<Path> = ArrayList(4)

    override fun onSizeChanged(width: Int, height: Int) {
        // Arm length comes from the width alone, with integer division, so the vertical arms also
        // measure width / 4: a 400 by 300 view gets 100-pixel arms everywhere.
        val cornerSize: Int = width / 4
        // Emptied first so that repeated size changes keep exactly four paths instead of piling up
        // old ones.
        corners.clear()
        val thickness = 6

        /* Top left corner. */
        val topLeftCorner = Path()
        // With width 400, the path runs (100,0), (0,0), (0,100), (6,100), (6,6), (100,6) and
        // closes, tracing an L six pixels thick.
        topLeftCorner.moveTo(cornerSize.toFloat(), 0f)
        topLeftCorner.lineTo(0f, 0f)
        topLeftCorner.lineTo(0f, cornerSize.toFloat())
        topLeftCorner.lineTo(thickness.toFloat(), cornerSize.toFloat())
        topLeftCorner.lineTo(thickness.toFloat(), thickness.toFloat())
        topLeftCorner.lineTo(cornerSize.toFloat(), thickness.toFloat())
        topLeftCorner.close()
        corners.add(topLeftCorner)

        /* Top right corner. */
        val topRightCorner = Path()
        // Mirrors the top left shape by subtracting each x offset from the width.
        topRightCorner.moveTo(width - cornerSize.toFloat(), 0f)
        topRightCorner.lineTo(width.toFloat(), 0f)
        topRightCorner.lineTo(width.toFloat(), cornerSize.toFloat())
        topRightCorner.lineTo(width - thickness.toFloat(), cornerSize.toFloat())
        topRightCorner.lineTo(width - thickness.toFloat(), thickness.toFloat())
        topRightCorner.lineTo(width - cornerSize.toFloat(), thickness.toFloat())
        topRightCorner.close()
        corners.add(topRightCorner)

        /* Bottom right corner. */
        val bottomRightCorner = Path()
        bottomRightCorner.moveTo(width.toFloat(), height - cornerSize.toFloat())
        bottomRightCorner.lineTo(width.toFloat(), height.toFloat())
        bottomRightCorner.lineTo(width - cornerSize.toFloat(), height.toFloat())
        bottomRightCorner.lineTo(width - cornerSize.toFloat(), height - thickness.toFloat())
        bottomRightCorner.lineTo(width - thickness.toFloat(), height - thickness.toFloat())
        bottomRightCorner.lineTo(width - thickness.toFloat(), height - cornerSize.toFloat())
        bottomRightCorner.close()
        corners.add(bottomRightCorner)

        /* Bottom left corner. */
        val bottomLeftCorner = Path()
        bottomLeftCorner.moveTo(cornerSize.toFloat(), height.toFloat())
        bottomLeftCorner.lineTo(0f, height.toFloat())
        bottomLeftCorner.lineTo(0f, height - cornerSize.toFloat())
        bottomLeftCorner.lineTo(thickness.toFloat(), height - cornerSize.toFloat())
        bottomLeftCorner.lineTo(thickness.toFloat(), height - thickness.toFloat())
        bottomLeftCorner.lineTo(cornerSize.toFloat(), height - thickness.toFloat())
        bottomLeftCorner.close()
        corners.add(bottomLeftCorner)
    }

    override fun prepare(paint: Paint?) {}

    override fun onDraw(canvas: Canvas, paint: Paint?) {
        // The paint must be non-null once corners exist, or the first drawPath call throws; every
        // corner uses the same paint.
        for (corner in corners) canvas.drawPath(corner, paint!!)
    }
}
