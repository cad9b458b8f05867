package app.core.capture.tasks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.core.capture.listeners.FailureListener
import app.core.screenshot.export.ExportRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Writes the capture of the request [attach]ed into its target folder (the picture, with its
 * text on a white band under it when asked), under the picture's name; then tells
 * [successListener] the file written, or [failureListener] the failure.
 */
class SaveTask(private val context: Context) : Runnable {
    private var request: ExportRequest? = null

    /** Told the file written. */
    var successListener: ((File) -> Unit)? = null

    /** Told the failure. */
    var failureListener: FailureListener? = null

    /** Sets the request to carry out. */
    fun attach(request: ExportRequest) {
        this.request = request
    }

    override fun run() {
        try {
            val file = save(checkNotNull(request) { "No export request attached" })
            successListener?.invoke(file)
        } catch (e: Exception) {
            failureListener?.onFailed(e)
        }
    }

    private fun save(request: ExportRequest): File {
        val photo = request.captureText.photo ?: throw FileNotFoundException("No capture to export")
        val bytes = File(photo).readBytes()
        val picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw FileNotFoundException(photo)
        val text = request.captureText.text
        val bitmap = if (request.withText && text.isNotEmpty()) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.BLACK
            paint.textSize = 16 * context.resources.displayMetrics.density
            val band = (paint.textSize * 2).toInt()
            val captioned = Bitmap.createBitmap(picture.width, picture.height + band, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(captioned)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(picture, 0f, 0f, null)
            canvas.drawText(text, paint.textSize / 2, picture.height + paint.textSize * 1.4f, paint)
            captioned
        } else {
            picture
        }
        request.target.mkdirs()
        val extension = if (request.format == Bitmap.CompressFormat.PNG) "png" else "jpg"
        val file = File(request.target, File(photo).nameWithoutExtension + "." + extension)
        // Written aside then renamed, so the file is whole once it shows.
        val part = File(request.target, file.name + ".part")
        FileOutputStream(part).use { bitmap.compress(request.format, 90, it) }
        if (!part.renameTo(file)) throw java.io.IOException("Cannot write $file")
        return file
    }
}
