/*
 * Tests that a white page photo becomes a white page capture, in two ways. In the first, a camera
 * frame is set on WhitePageCamera and a WhitePageEditor, bound to the shared configurator, takes
 * the photo. WhitePageCaptureFactory then builds a capture holding the frame's sensor values,
 * three layer points and the photo moved into the user captures. In the second, AppHost drives the
 * app: Lund is shown in 3D, "New photo" opens the camera, and filmRoom supplies a room with or
 * without a page before the shutter, retake and Finish buttons are tapped. Saving and reopening
 * the project must bring back a rebuilt capture with the same photo, and a room without a page
 * must keep the camera open with its detection error.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import start.AppHost
import start.filmRoom
import android.view.View
import app.item.factory.DataLayer
import app.project.actions.ConfiguratorProjects
import app.visualization.Engine3d
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.File

/**
 * The white page photo: the camera's frame, with its sensors' readings, becomes the white page
 * capture of the project shown, its photo saved in the user captures; from the configurator's
 * "New photo", the product then shows over it, and the project keeps it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WhitePageCaptureTest {

    private val host = AppHost()

    @Before
    fun setUp() = host.setUp()

    @After
    fun tearDown() {
        // The frame is set through the class, not an instance, so it would outlive the test unless
        // cleared here.
        WhitePageCamera.frame = null
        // Backs out of at most three configurator screens, pressing back only while
        // configuratorShown() is true; each press is followed by an await whose condition already
        // holds.
        repeat(3) { if (host.configuratorShown()) host.run { activity.onBackPressed(); await { true } } }
        host.tearDown()
    }

    @Test
    fun theCamerasDraftBecomesACaptureSavedInTheUserCaptures() {
        // The three bytes are only content to compare after the move: the capture's file must hold
        // the same bytes and this temp file must be gone.
        val shot = File(Model.files().directoryFor(DirectoryType.TEMP), "frame.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Of the frame's values, the first vector, the focal length and the sensor size are
        // asserted on the capture below.
        WhitePageCamera.frame = WhitePageCamera.Frame(shot, Vector3(0f, -9.8f, 0f), Vector3(0.1f, 0f, 0f), 4.2f, Vector2(5.6f, 4.2f), Vector2(4032f, 3024f))
        val editor = WhitePageEditor()
        editor.bindWithController(ConfiguratorControllerImpl.instance)
        // The factory is given this editor after takePhoto, and the capture it builds must carry
        // the frame's readings.
        editor.takePhoto()

        val layers = listOf(Vector3(0f, 0f, 0f), Vector3(0.21f, 0f, 0f), Vector3(0.21f, 0.297f, 0f))
        val capture = WhitePageCaptureFactory<WhitePageCapture>(editor, "whitepage", layers[0], layers[1], layers[2])
            .createCapture("page.jpg") as WhitePageCapture

        assertEquals(Vector3(0f, -9.8f, 0f), capture.gravity)
        assertEquals(4.2f, capture.focalLength)
        assertEquals(Vector2(5.6f, 4.2f), capture.sensorSize)
        assertEquals(layers, listOf(capture.firstLayer, capture.secondLayer, capture.thirdLayer))
        // assertSame: the capture points at the very environment object of the project the
        // configurator holds.
        assertSame(ConfiguratorControllerImpl.instance.state.projectState.project.environment(), capture.environment)
        // The photo is moved into the user captures.
        assertEquals(File(DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE), "page.jpg").absolutePath, capture.photoPath)
        assertEquals(listOf<Byte>(1, 2, 3), File(capture.photoPath!!).readBytes().toList())
        assertFalse(shot.exists())
    }

    /**
     * The controller is a singleton, so this field and the host's screens see one controller and
     * one session.
     */
    private val configurator = ConfiguratorControllerImpl.instance

    /** The configurator shows Lund in the white page camera, which films a room, with a white page on its floor when [page]; the shutter is tapped. */
    private fun shoot(page: Boolean) {
        filmRoom(page)
        host.tap("Take the photo")
    }

    /**
     * Both the session mode and the sight view must match, so a mode change alone does not count
     * as the camera being shown.
     */
    private fun inCamera() = configurator.session.mode3d == Mode3d.WHITEPAGE_CAMERA &&
        host.activity.findViewById<View>(R.id.fragment_visualization_whitepage_camera_sight) != null

    @Test
    fun aNewPhotoShowsTheProductOverItsWhitePageKeptWithTheProject() {
        host.displayLundIn3d()
        host.tap("New photo")
        host.await { inCamera() && "Take the photo" in host.texts() && "Cancel" in host.texts() }
        shoot(true)
        host.await { "Finish" in host.texts() }
        // The retake must bring the camera back before the second shot, so the test waits on
        // inCamera before shooting again.
        host.tap(host.app.getString(R.string.retake_photo))
        host.await(::inCamera)
        shoot(true)
        host.await { "Finish" in host.texts() }
        host.tap("Finish")
        // Finish ends in FREEZE_WHITE_PAGE, and the assertions below are read in that mode.
        host.await { configurator.session.mode3d == Mode3d.FREEZE_WHITE_PAGE }

        val project = configurator.session.projectState.project
        val capture = project.environment().whitePageCaptures().capture()!!
        // focalLength is compared as a double: 4.2f widens to about 4.19999981, inside the 1e-6
        // tolerance.
        assertEquals(4.2, capture.lensInfo()!!.focalLength, 1e-6)
        assertEquals(-9.8f, capture.gravity()!!.y)
        // Lund shows over the photo, kept in the user captures.
        assertEquals(File(capture.photo!!), Engine3d.capturePhoto)
        assertTrue(capture.photo!!.startsWith(DownloadCache.cacheDirectory(DirectoryType.USER_CAPTURE).path))
        assertEquals(listOf("Lund"), Engine3d.objects.values.map { it.name })

        // Created among the projects, then opened from them: the capture comes back from the database.
        project.setName("Living room")
        DataLayer.AppContext.projectActions().create(project, ConfiguratorProjects)
        // Creation completes later; the await ends once the project's id is no longer negative.
        host.await { project.id() >= 0 }
        host.tap("Projects")
        host.await { "Open" in host.texts() }
        host.tap("Open")
        // The reopened capture must be a different object from the one taken, so it was rebuilt
        // from the stored project and not kept in memory.
        host.await { configurator.session.projectState.project.environment().whitePageCaptures().capture().let { it != null && it !== capture } }
        assertEquals(capture.photo, configurator.session.projectState.project.environment().currentBaseCapture()!!.photo)
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, configurator.session.mode3d)
    }

    @Test
    fun aPhotoWithoutAWhitePageShowsItsErrorInTheCamera() {
        host.displayLundIn3d()
        host.tap("New photo")
        host.await(::inCamera)
        shoot(false)
        host.await { host.app.getString(R.string.text_error_white_page_detection) in host.texts() }
        // After the error, both the mode and the sight view still match inCamera.
        assertTrue(inCamera())
    }
}
