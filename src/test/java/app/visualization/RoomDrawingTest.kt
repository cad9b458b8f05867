package app.visualization

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.burov.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import scene.objects.RoomDrawer
import start.AppHost

/**
 * A product opened in the configurator stands in the 3D scene with its model's parts; the
 * project's edit button then draws a room by taps on the 3D view: floor corners, closed by a tap
 * near the first one, then the ceiling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class RoomDrawingTest {
    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    @Test
    fun fourFloorCornersCloseOnTheFirstThenATapSetsTheCeiling(): Unit = with(host) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { Engine3d.objects.isNotEmpty() && app.getString(R.string.configurator_button_project_edit) in texts() }
        assertEquals(listOf("shell1", "Root", "Shell"), Engine3d.objects.values.single().parts)

        tap(app.getString(R.string.configurator_button_project_edit))
        await { Engine3d.roomDrawer != null }
        val room = Engine3d.roomDrawer!!
        val view = Engine3d.view!!
        // A floor above the scene's origin, as in AR.
        room.dragger.supportPoint.set(0f, 100f, 0f)
        val floor = listOf(Vector3(-500f, 100f, -500f), Vector3(500f, 100f, -500f), Vector3(500f, 100f, 500f), Vector3(-500f, 100f, 500f))
        floor.forEach { view.tapAt(it) }
        assertEquals(RoomDrawer.DrawState.FLOOR_CORNERS, room.state)

        view.tapAt(Vector3(-460f, 100f, -480f))
        assertEquals(RoomDrawer.DrawState.UP_CEILING, room.state)
        assertEquals(5, room.corners.size)
        assertTrue(room.corners.first() === room.corners[4])

        view.tapAt(Vector3(-500f, 350f, -500f))
        assertEquals(RoomDrawer.DrawState.FINISHED, room.state)
        // Each floor edge gave its corner and its two raised ends, at the tapped height.
        assertEquals(5 + 4 * 3 + 1, room.corners.size)
        for (i in 0 until 4) {
            assertEquals(floor[i].x, room.corners[5 + 3 * i].x, 10f)
            assertEquals(350f, room.corners[5 + 3 * i + 1].y, 5f)
            assertEquals(350f, room.corners[5 + 3 * i + 2].y, 5f)
        }

        // Leaving the configurator empties the scene.
        activity.onBackPressed()
        await { Engine3d.objects.isEmpty() && Engine3d.roomDrawer == null }
    }
}
