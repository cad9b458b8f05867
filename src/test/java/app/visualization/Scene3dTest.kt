/*
 * Drives the 3D view inside a test activity. Before each test the shared Engine3d is reset, the
 * visualization fragment is hosted in an 800×600 container, and the engine is started; after each
 * test it is reset again. One test loads a glTF model document through SceneEditor and checks its
 * parts, mesh part ids, uv scale, material zones, bounds and a shade change. The other test feeds
 * touch gestures to the view and checks that the camera orbits and zooms. The internal helpers
 * drag and tapAt turn finger paths or world points into MotionEvent sequences, and other tests in
 * the package use them too.
 */
package app.visualization

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.visualization.editing.SceneEditor
import app.visualization.models.ModelDescriptor
import com.badlogic.gdx.math.Vector3
import lib.app.viewer.engine.scene.assets.loader.data.ModelData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scene.objects.ItemObj
import java.io.File

/** The 3D view: a product's model in the scene and the camera gestures. */
@RunWith(RobolectricTestRunner::class)
class Scene3dTest {
    private lateinit var view: View

    @Before
    fun showTheScene() {
        Engine3d.reset()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container, ViewGroup.LayoutParams(800, 600))
        // commitNow followed by idling the main looper lets the fragment build its view, so
        // Engine3d.view is set before it is read and before start.
        activity.supportFragmentManager.beginTransaction().replace(container.id, Visualization3DContract.newFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        view = Engine3d.view!!
        Engine3d.start()
    }

    @After
    fun emptyTheScene() = Engine3d.reset()

    @Test
    fun theProductsModelDocumentStandsInTheSceneWithItsParts() {
        // The id 7 names the scene entry, and applyShade uses it below.
        val entry = SceneEditor.loadModel(7L, "Oslo", ModelDescriptor(File("stubs/server/data/files/oslo.gltf")))

        // The expected list holds the mesh ids first, then the node ids.
        assertEquals(listOf("seat1", "legs2", "Root", "Seat", "Legs"), entry.parts)
        val item = entry.sceneObject as ItemObj
        val model = (item.modelInstance as ModelData).loadedModel.model!!
        val seatPart = model.meshes.get(0).parts.get(0)
        // The part ids carry their mesh's id, and the uv scale comes from the mesh's "extras".
        assertEquals("seat1_meshpart0", seatPart.id)
        assertEquals(1000f, seatPart.uvScale.x, 0f)
        val seat = model.nodes.get(0).children.get(0)
        assertEquals("Seat", seat.id)
        assertEquals("seat1_meshpart0", seat.parts.get(0).meshPartId)
        assertEquals("seat", seat.parts.get(0).materialId)
        assertEquals(listOf("seat", "legs"), item.zoneIds)
        // The bounds come from the vertices: 2000 wide, 500 high.
        assertEquals(2000f, item.objectBoundingBox.width, 0.01f)
        assertEquals(500f, item.objectBoundingBox.height, 0.01f)

        // The shade is applied by entry id and zone, and it shows up under that zone in the model
        // instance's shades.
        SceneEditor.applyShade(7L, "seat", "Oak")
        assertEquals("Oak", (item.modelInstance as ModelData).shades["seat"]!!.name)
    }

    @Test
    fun aDragTurnsTheCameraAroundAndAPinchBringsItCloser() {
        val camera = Engine3d.camera
        val start = camera.position.cpy()
        // A one-finger drag 200 pixels to the right from the centre of the 800×600 view; height
        // and distance are compared within 1 unit.
        view.drag(listOf(400f to 300f), listOf(600f to 300f))
        // Turned around the vertical axis: same height and distance, another side.
        assertEquals(start.y, camera.position.y, 1f)
        assertEquals(start.len(), camera.position.len(), 1f)
        assertTrue(camera.position.x < -200f)

        val distance = camera.position.len()
        // Two fingers 100 pixels apart spread to 300 apart; the camera must come at least 100
        // units nearer to the origin.
        view.drag(listOf(350f to 300f, 450f to 300f), listOf(250f to 300f, 550f to 300f))
        assertTrue(camera.position.len() < distance - 100f)
    }
}

/** Taps this 3D view where [world] shows. */
internal fun View.tapAt(world: Vector3) {
    // project gives y counted from the bottom of the viewport, so the tap flips it with height - y
    // to get view coordinates.
    val screen = Engine3d.camera.project(world.cpy(), 0f, 0f, width.toFloat(), height.toFloat())
    // With steps = 0 only a down and an up are sent, at the same point, with no move events.
    drag(listOf(screen.x to height - screen.y), listOf(screen.x to height - screen.y), steps = 0)
}

/** Puts fingers down at [from], moves them in [steps] steps to [to], and lifts them. */
internal fun View.drag(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>, steps: Int = 10) {
    val down = SystemClock.uptimeMillis()
    // Moves each finger linearly with t = step / steps: step 5 of 10 from x 400 to 600 gives x
    // 500. With no steps, t is 1, which avoids dividing by zero.
    fun at(step: Int) = from.indices.map { i ->
        val t = if (steps == 0) 1f else step.toFloat() / steps
        MotionEvent.PointerCoords().apply {
            x = from[i].first + (to[i].first - from[i].first) * t
            y = from[i].second + (to[i].second - from[i].second) * t
        }
    }
    fun send(action: Int, count: Int, step: Int) {
        val properties = Array(count) { i -> MotionEvent.PointerProperties().apply { id = i } }
        // Each event is stamped 16 ms per step after the down time; take(count) passes only the
        // first count pointers, so fingers are added and removed one at a time.
        val event = MotionEvent.obtain(down, down + step * 16L, action, count, properties, at(step).take(count).toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }
    send(MotionEvent.ACTION_DOWN, 1, 0)
    // The pointer's index is shifted into the action, and the event for finger i carries i + 1
    // pointers.
    for (i in 1 until from.size) send(MotionEvent.ACTION_POINTER_DOWN or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, 0)
    for (step in 1..steps) send(MotionEvent.ACTION_MOVE, from.size, step)
    // Extra fingers are lifted in reverse order at their end positions, then the first with
    // ACTION_UP; idling then runs posted main-thread work before the caller checks.
    for (i in from.size - 1 downTo 1) send(MotionEvent.ACTION_POINTER_UP or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1, steps)
    send(MotionEvent.ACTION_UP, 1, steps)
    shadowOf(Looper.getMainLooper()).idle()
}
