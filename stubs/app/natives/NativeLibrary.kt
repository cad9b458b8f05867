/**
 * Stand-in for the app's native image library (app.natives.NativeLibrary, a C++ library loaded with
 * System.loadLibrary on a device): it does its work on Android bitmaps instead. The eraser's
 * processing fills each pixel under the mask with the colours of the picture around it; the white
 * page is found as the bounds of the photo's white pixels.
 */
package app.natives

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream

/** The native image library. */
object NativeLibrary {

    /** Whether the library is loaded: the stand-in always is. */
    @JvmStatic
    fun isLoaded(): Boolean = true

    /**
     * Writes to [outputPath] the picture at [inputPath] with the pixels that [mask] covers (its
     * non-transparent pixels, the mask scaled to the picture) erased: each takes the mean colour of
     * the uncovered pixels of its row, or of the picture when its whole row is covered. False when
     * the picture cannot be read or written.
     */
    @JvmStatic
    fun erase(inputPath: String, mask: Bitmap, outputPath: String): Boolean {
        val input = File(inputPath).takeIf { it.exists() }?.inputStream()?.use(BitmapFactory::decodeStream) ?: return false
        val width = input.width
        val height = input.height
        val scaledMask = Bitmap.createScaledBitmap(mask, width, height, false)
        val pixels = IntArray(width * height)
        input.getPixels(pixels, 0, width, 0, 0, width, height)
        val covered = BooleanArray(width * height) { Color.alpha(scaledMask.getPixel(it % width, it / width)) != 0 }
        val whole = mean(pixels.indices.filter { !covered[it] }.map { pixels[it] })
        for (y in 0 until height) {
            val row = y * width until (y + 1) * width
            val fill = mean(row.filter { !covered[it] }.map { pixels[it] }) ?: whole ?: Color.BLACK
            for (i in row) if (covered[i]) pixels[i] = fill
        }
        val output = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return try {
            FileOutputStream(File(outputPath)).use { output.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * The corners of the white page on the photo at [photoPath] (x, y in pixels: top left, top
     * right, bottom right, bottom left): the bounds of its near-white pixels, when they cover at
     * least 1% of the photo and fill 90% of their bounds. Null when no page is found.
     */
    @JvmStatic
    fun detectWhitePage(photoPath: String): FloatArray? {
        val photo = File(photoPath).inputStream().use(BitmapFactory::decodeStream) ?: return null
        var (left, top, right, bottom, count) = listOf(photo.width, photo.height, -1, -1, 0)
        for (y in 0 until photo.height) for (x in 0 until photo.width) {
            val c = photo.getPixel(x, y)
            if (minOf(Color.red(c), Color.green(c), Color.blue(c)) < 220) continue
            left = minOf(left, x); top = minOf(top, y); right = maxOf(right, x); bottom = maxOf(bottom, y); count++
        }
        val area = (right - left + 1) * (bottom - top + 1)
        if (count * 100 < photo.width * photo.height || count * 10 < area * 9) return null
        return intArrayOf(left, top, right, top, right, bottom, left, bottom).map(Int::toFloat).toFloatArray()
    }

    private fun mean(colours: List<Int>): Int? =
        if (colours.isEmpty()) null
        else Color.argb(255, colours.sumOf { Color.red(it) } / colours.size,
            colours.sumOf { Color.green(it) } / colours.size, colours.sumOf { Color.blue(it) } / colours.size)
}
