package app.configuration.chooser

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import start.AppHost
import java.io.File

/**
 * The configurator's photo button: the renderer's picture of its scene is saved as a PNG in the
 * project's screenshots and listed in the album beside the 3D view; a tap there shows it, to share
 * or delete. A picture that cannot be saved shows its error and frees the toolbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    /** Closes the configurator, which outlives its screens, then stops the server. */
    @After
    fun stopServer() = with(host) {
        activity.onBackPressed()
        await { screen() == null }
        tearDown()
    }

    private val configurator get() = ConfiguratorControllerImpl.instance

    private fun AppHost.screen() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("VisualizationMainFragment")

    /** The album's rows beside the 3D view. */
    private fun AppHost.albumRows(): RecyclerView? =
        screen()?.childFragmentManager?.findFragmentByTag("ToolAlbumFragmentTag")?.view?.findViewById(R.id.recycler)

    /** Opens Bergen in the configurator from its datasheet. */
    private fun AppHost.openBergen() {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { screen() != null && albumRows() != null && app.getString(R.string.configurator_button_screenshot) in texts() }
    }

    @Test
    fun aScreenshotIsSavedListedInTheAlbumSharedThenDeleted(): Unit = with(host) {
        openBergen()
        tap(app.getString(R.string.configurator_button_screenshot))
        // The overlay shows and the toolbox is locked while the renderer takes its picture.
        assertTrue(configurator.toolbox.isLocked)
        await { albumRows()!!.childCount == 1 && !configurator.toolbox.isLocked }

        val photo = File(configurator.state.projectState.project.environment().userCaptures().all().single().photo!!)
        assertEquals(File(Model.files().directoryFor(DirectoryType.PROJECT_SCREENSHOT)), photo.parentFile)
        // A PNG picture of the 3D view.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), photo.readBytes().take(4).map { it.toInt() and 0xff })
        assertTrue(app.getString(R.string.screenshot_saved) in texts())

        albumRows()!!.getChildAt(0).performClick()
        await { activity.findViewById<View>(R.id.fragment_visualization_screenshot_container).visibility == View.VISIBLE }

        tap(app.getString(R.string.share))
        val chooser = shadowOf(app).nextStartedActivity
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/*", sent.type)
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The picture is lent through the app's file provider.
        assertEquals(listOf("content", app.packageName + ".files", photo.absolutePath), listOf(uri.scheme, uri.authority, uri.path))

        tap(app.getString(R.string.delete))
        await { albumRows()!!.childCount == 0 }
        assertFalse(photo.exists())
        assertTrue(configurator.state.projectState.project.environment().userCaptures().isEmpty)
        assertFalse(screen()!!.let { (it as com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment).mScreenshotManager.isOpen })
    }

    @Test
    fun theProjectsCapturesAreExportedWithTheirText(): Unit = with(host) {
        openBergen()
        tap(app.getString(R.string.configurator_button_screenshot))
        await { albumRows()!!.childCount == 1 && !configurator.toolbox.isLocked }
        val photo = File(configurator.state.projectState.project.environment().userCaptures().all().single().photo!!)
        configurator.state.projectState.project.setName("Living room")
        val target = File(app.cacheDir, "export")
        val errors = ArrayList<Throwable>()
        val presenter = object : CaptureAction.Presenter {
            override fun runWithHelper(action: (ConfiguratorHelperImpl) -> Unit) = action(configurator.helper)
            override fun onCaptureError(error: Throwable) {
                errors.add(error)
            }
        }
        CaptureAction(presenter, target, android.graphics.Bitmap.CompressFormat.PNG).start(app, configurator.helper)
        val exported = File(target, photo.nameWithoutExtension + ".png")
        await { errors.isNotEmpty() || exported.exists() && exported.length() > 0 }
        assertEquals(emptyList<Throwable>(), errors)
        val picture = photo.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        val captioned = exported.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The picture, with a band under it for the project's name.
        assertEquals(picture.width, captioned.width)
        assertTrue(captioned.height > picture.height)
    }

    @Test
    fun aScreenshotThatCannotBeSavedShowsItsError(): Unit = with(host) {
        openBergen()
        // The screenshots' directory cannot be made: a file stands in its place.
        val directory = File(Model.files().directoryFor(DirectoryType.PROJECT_SCREENSHOT))
        directory.deleteRecursively()
        directory.writeText("")
        tap(app.getString(R.string.configurator_button_screenshot))
        await { texts().any { "project_screenshots" in it } }
        assertFalse(configurator.toolbox.isLocked)
        assertTrue(configurator.state.projectState.project.environment().userCaptures().isEmpty)
        assertEquals(0, albumRows()!!.childCount)
        directory.delete()
    }
}
