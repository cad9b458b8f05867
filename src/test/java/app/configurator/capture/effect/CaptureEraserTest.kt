package app.configurator.capture.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import app.configuration.chooser.ConfiguratorControllerImpl
import app.visualization.Engine3d
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import start.AppHost
import java.io.File
import java.util.Date

/**
 * The eraser on a room photo in the ERASER mode: the processing, off the UI thread, erases what
 * the mask covers and the engine shows the result; saving keeps it as the capture's corrected
 * photo, cancelling drops it and shows the photo again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureEraserTest {

    private val host = AppHost()
    private val configurator = ConfiguratorControllerImpl.instance
    private lateinit var capture: UserCapture
    private lateinit var eraser: CaptureEraser

    /** A 2×2 photo, white with a red top-right pixel, and a mask over that pixel; the eraser works on it. */
    @Before
    fun setUp() {
        host.setUp()
        configurator.modePublisher.setMode(Mode3d.ERASER)
        val photo = File(Model.files().directoryFor(DirectoryType.USER_CAPTURE), "room.png")
        val picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE); setPixel(1, 0, Color.RED) }
        photo.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        capture = UserCapture(1L, Date())
        // Not corrected yet: only the photo as taken.
        capture.originalPhoto = photo.absolutePath
        capture.mask().maskAsImage = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { setPixel(1, 0, Color.BLACK) }
        eraser = CaptureEraser()
        eraser.bindWithController(configurator)
        eraser.capture = capture
        eraser.startProcessing()
        val end = System.currentTimeMillis() + 10_000
        while (configurator.progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun tearDown() {
        configurator.modePublisher.setMode(Mode3d.VIEWER)
        host.tearDown()
    }

    private fun pixel(path: String?, x: Int, y: Int) = File(path!!).inputStream().use(BitmapFactory::decodeStream).getPixel(x, y)

    @Test
    fun theErasedPhotoIsShownThenSavedAsTheCorrectedPhoto() {
        assertEquals(Color.WHITE, pixel(Engine3d.eraserImage!!.path, 1, 0))

        eraser.save(configurator)
        assertEquals(Color.WHITE, pixel(capture.photo, 1, 0))
        // The engine shows the saved photo.
        assertEquals(capture.photo, Engine3d.eraserImage?.path)
        // The photo as taken is kept.
        assertEquals(Color.RED, pixel(capture.originalPhoto, 1, 0))
    }

    @Test
    fun cancellingDropsTheResultAndShowsThePhotoAgain() {
        val result = Engine3d.eraserImage!!
        eraser.cancel()
        assertFalse(result.exists())
        assertEquals(null, capture.photo)
        assertEquals(capture.originalPhoto, Engine3d.eraserImage!!.path)
        assertEquals(Color.RED, pixel(capture.originalPhoto, 1, 0))
    }
}
