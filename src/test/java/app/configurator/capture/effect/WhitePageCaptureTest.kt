package app.configurator.capture.effect

import app.camera.WhitePageCamera
import app.configuration.chooser.ConfiguratorControllerImpl
import app.download.DownloadCache
import app.scene.capture.Vector3
import app.scene.capture.WhitePageCapture
import com.badlogic.gdx.math.Vector2
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppHost
import java.io.File

/**
 * The white page photo: the camera's frame, with its sensors' readings, becomes the white page
 * capture of the project shown, its photo saved in the user captures.
 */
@RunWith(RobolectricTestRunner::class)
class WhitePageCaptureTest {

    private val host = AppHost()

    @Before
    fun setUp() = host.setUp()

    @After
    fun tearDown() {
        WhitePageCamera.frame = null
        host.tearDown()
    }

    @Test
    fun theCamerasDraftBecomesACaptureSavedInTheUserCaptures() {
        val shot = File(Model.files().directoryFor(DirectoryType.TEMP), "frame.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        WhitePageCamera.frame = WhitePageCamera.Frame(shot, Vector3(0f, -9.8f, 0f), Vector3(0.1f, 0f, 0f), 4.2f, Vector2(5.6f, 4.2f), Vector2(4032f, 3024f))
        val editor = WhitePageEditor()
        editor.bindWithController(ConfiguratorControllerImpl.instance)
        editor.takePhoto()

        val layers = listOf(Vector3(0f, 0f, 0f), Vector3(0.21f, 0f, 0f), Vector3(0.21f, 0.297f, 0f))
        val capture = WhitePageCaptureFactory<WhitePageCapture>(editor, "whitepage", layers[0], layers[1], layers[2])
            .createCapture("page.jpg") as WhitePageCapture

        assertEquals(Vector3(0f, -9.8f, 0f), capture.gravity)
        assertEquals(4.2f, capture.focalLength)
        assertEquals(Vector2(5.6f, 4.2f), capture.sensorSize)
        assertEquals(layers, listOf(capture.firstLayer, capture.secondLayer, capture.thirdLayer))
        assertSame(ConfiguratorControllerImpl.instance.state.projectState.project.environment(), capture.environment)
        // The photo is moved into the user captures.
        assertEquals(File(DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE), "page.jpg").absolutePath, capture.photoPath)
        assertEquals(listOf<Byte>(1, 2, 3), File(capture.photoPath!!).readBytes().toList())
        assertFalse(shot.exists())
    }
}
