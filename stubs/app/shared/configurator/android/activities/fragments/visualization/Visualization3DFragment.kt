/**
 * Stand-in for the 3D engine's Visualization3DFragment, the libgdx fragment that shows the scene:
 * it hosts the placeholder view of the AndroidFragmentApplication stand-in, makes it the view of
 * app.visualization.Engine3d, paints on it the scene's objects with their parts, shades and
 * accessories, the room being drawn and the product placed in AR (no mesh is drawn; in AR, in white
 * on a dark stand-in for the ARCore camera's picture), over the photo the scene is placed on
 * (Engine3d.capturePhoto), and hands
 * its touches to Engine3d.input (the room drawing, the camera gestures).
 */
package app.shared.configurator.android.activities.fragments.visualization

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.visualization.Engine3d
import app.visualization.Visualization3DContract
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.Session
import com.talrerel.osmose.core.controller.errors.CatalogErrorHandler

/** The fragment showing the 3D scene. */
class Visualization3DFragment : AndroidFragmentApplication(), Visualization3DContract {
    override var catalogErrorHandler: CatalogErrorHandler? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f }

    /** The scene application: it tells the engine its camera's viewport. */
    private val scene = object : ApplicationAdapter() {
        override fun create() {
            Engine3d.log("3D view created")
        }

        override fun resize(width: Int, height: Int) {
            Engine3d.camera.viewportWidth = width.toFloat()
            Engine3d.camera.viewportHeight = height.toFloat()
            Engine3d.camera.update(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = initializeForView(scene)
        graphicsView.painter = ::paintScene
        graphicsView.inputProcessor = Engine3d.input
        Engine3d.view = view
        return view
    }

    override fun onDestroyView() {
        if (Engine3d.view === graphicsView) Engine3d.view = null
        super.onDestroyView()
    }

    /** Whether the scene's view is up. */
    fun isReady(): Boolean = isCreated()

    /** Writes the scene's objects on the placeholder: a line each, then their dimensions when shown, shades and accessories. */
    private fun paintScene(canvas: Canvas) {
        Engine3d.capturePhoto?.takeIf { it.exists() }?.inputStream()?.use(BitmapFactory::decodeStream)
            ?.let { canvas.drawBitmap(it, null, Rect(0, 0, canvas.width, canvas.height), null) }
        // Below the screen's top bar, which covers the top of the view.
        var y = canvas.height * 0.3f
        val camera = Session.isCameraOn()
        if (camera) canvas.drawColor(Color.rgb(0x26, 0x28, 0x2C))
        paint.color = if (camera) Color.WHITE else Color.rgb(0x30, 0x33, 0x38)
        for (entry in Engine3d.objects.values) {
            val line = StringBuilder(entry.name)
            if (entry.parts.isNotEmpty()) line.append(": ").append(entry.parts.joinToString())
            canvas.drawText(line.toString(), 24f, y, paint)
            y += 40f
            Engine3d.dimensionsOf(entry)?.let {
                canvas.drawText("  $it", 24f, y, paint)
                y += 40f
            }
            // The shades and accessories on their own lines, under the parts.
            if (entry.shades.isNotEmpty()) {
                val shades = entry.shades.entries.joinToString { "${it.key}=${it.value}" + (entry.rotations[it.key]?.let { r -> " ${r.toInt()}°" } ?: "") }
                canvas.drawText("  $shades", 24f, y, paint)
                y += 40f
            }
            if (entry.accessories.isNotEmpty()) {
                canvas.drawText("  + " + entry.accessories.values.joinToString(), 24f, y, paint)
                y += 40f
            }
        }
        // Whether the points of information show.
        if (Engine3d.pointsOfInformationOf != -1L) {
            canvas.drawText("Points of information shown", 24f, y, paint)
            y += 40f
        }
        Engine3d.roomDrawer?.let { room ->
            canvas.drawText("Room: ${room.state}, ${room.corners.size} corners", 24f, y, paint)
        }
        Engine3d.arSummary?.let { canvas.drawText(it, 24f, y + 40f, paint) }
    }
}
