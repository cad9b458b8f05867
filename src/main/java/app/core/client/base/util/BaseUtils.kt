package app.core.client.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Small helpers of the application. */
object BaseUtils {

    /** A new picture's file name, from the time it is taken: IMG_20261216_210512_123.png. */
    @JvmStatic
    fun imageFileName(): String = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(Date()) + ".png"
}
