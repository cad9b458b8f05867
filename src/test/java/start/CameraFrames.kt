package start

import android.graphics.Bitmap
import android.graphics.Color
import app.camera.WhitePageCamera
import app.scene.capture.Vector3
import com.badlogic.gdx.math.Vector2
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import java.io.File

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

/**
 * The white page camera films a room (a wall over a wooden floor), with a white page laid on the
 * floor when [page]: the camera stand-in shows the photo, with the phone held upright.
 */
fun filmRoom(page: Boolean) {
    val pixels = IntArray(320 * 240) {
        val (x, y) = it % 320 to it / 320
        when {
            page && x in 130..189 && y in 170..209 -> Color.WHITE
            y < 120 -> Color.rgb(200, 190, 170)
            else -> Color.rgb(140, 100, 70)
        }
    }
    val photo = File(Model.files().directoryFor(DirectoryType.TEMP), "room_${System.nanoTime()}.png")
    photo.outputStream().use { Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    WhitePageCamera.frame = WhitePageCamera.Frame(photo, Vector3(0f, -9.8f, 0f), Vector3(0f, 0f, 0f), 4.2f, Vector2(5.6f, 4.2f), Vector2(4032f, 3024f))
}
