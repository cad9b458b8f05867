package app.core.screenshot.export

import android.graphics.Bitmap
import app.core.screenshot.CaptureText
import java.io.File

/**
 * Asks for [captureText]'s picture to be written into the folder [target], in [format], with its
 * text drawn under it when [withText].
 */
class ExportRequest(
    val captureText: CaptureText,
    val target: File,
    val withText: Boolean,
    val format: Bitmap.CompressFormat,
)
