package app.analytics.events

import android.graphics.Bitmap
import com.badlogic.gdx.graphics.Pixmap
import java.io.File
import java.io.FileOutputStream

/** Writes the renderer's pictures (pixmaps) to image files. */
object ImageFiles {

    /** Writes [pixmap] into [directory] as [name] (PNG when [png], else JPEG); gives the file. */
    fun saveImage(pixmap: Pixmap, directory: String, name: String, png: Boolean): File =
        saveImageAtPath(pixmap, directory, name, png)

    /** Writes [pixmap] at [path]/[name] (PNG when [png], else JPEG); gives the file. */
    fun saveImageAtPath(pixmap: Pixmap, path: String, name: String, png: Boolean): File {
        val width = pixmap.width
        val height = pixmap.height
        // The pixmap's pixels are RGBA, one byte each; the bitmap's are ARGB ints.
        val pixels = pixmap.pixels.duplicate()
        pixels.rewind()
        val argb = IntArray(width * height) {
            val r = pixels.get().toInt() and 0xff
            val g = pixels.get().toInt() and 0xff
            val b = pixels.get().toInt() and 0xff
            val a = pixels.get().toInt() and 0xff
            (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        val bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
        val file = File(path, name)
        FileOutputStream(file).use {
            bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
        }
        return file
    }
}
