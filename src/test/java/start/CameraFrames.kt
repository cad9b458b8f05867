package start

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The camera films [code] printed as a QR code: the camera stand-in hands the picture to the
 * screens that scan. Returns whether a scan was filming.
 */
fun filmCode(code: String): Boolean {
    val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200)
    val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
    val frame = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    return CameraSource.deliverFrame(frame)
}
