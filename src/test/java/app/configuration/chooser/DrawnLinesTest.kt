package app.configuration.chooser

import android.os.Looper
import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp
import app.data.environment.EnvironmentData
import app.item.factory.DataLayer
import app.visualization.Engine3d
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.android.AndroidFacade
import start.AppHost
import text.lines.Lines
import java.util.Date

/**
 * The lines drawn on a project's photo in the line editor are saved with the photo in the capture
 * tables, the projects are shown again and the photo's mode comes back; the lines read back from
 * the tables are displayed by the scene again.
 */
@RunWith(RobolectricTestRunner::class)
class DrawnLinesTest {

    private val host = AppHost()
    private val configurator = ConfiguratorControllerImpl.instance

    @Before
    fun setUp() = host.setUp()

    @After
    fun tearDown() {
        configurator.state.projectState.clear(false)
        configurator.modePublisher.setMode(Mode3d.VIEWER)
        host.tearDown()
    }

    @Test
    fun drawnLinesAreSavedWithTheirCaptureThenDisplayedAgain() {
        // A stored project shown on a photo of its room, in the line editor.
        val project = Project()
        project.setName("Living room")
        project.environment().setType(EnvironmentType.USER_CAPTURE)
        project.environment().userCaptures().add(listOf(UserCapture(-1L, Date()).apply { originalPhoto = "/room.jpg" }))
        DataLayer.AppContext.projectData().createProjectNow(project, true)
        project.copyIn(configurator.state.projectState.project)
        configurator.modePublisher.setMode(Mode3d.LINE_EDITOR)
        val refreshed = ArrayList<ControllerApp.Destination>()
        AppContextHolder.AnalyticsTracker.listener().addObserver { refreshed.add(it) }

        AndroidFacade.finishDrawing(Lines("0.1,0.2;0.8,0.2"))
        // The project's environment as read back from the tables.
        fun storedLines() = Project().apply { setId(project.id()); environment().setType(EnvironmentType.USER_CAPTURE) }
            .also { EnvironmentData(DataLayer.instance()).fillEnvironment(listOf(it)) }
            .environment().userCaptures().all().single().lines
        val end = System.currentTimeMillis() + 10_000
        while (storedLines() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("0.1,0.2;0.8,0.2", storedLines())
        assertTrue(ControllerApp.Destination.PROJECTS in refreshed)
        assertEquals(Mode3d.FREEZE, configurator.state.mode3d)

        AndroidFacade.display(listOf(Lines(storedLines())))
        assertEquals("0.1,0.2;0.8,0.2", (Engine3d.displayedLists.last().single() as Lines).linesAsString)
    }
}
