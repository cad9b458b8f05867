/**
 * Stand-in for the configurator's 3D engine (app.visualization.Engine3d, a libgdx scene engine):
 * it keeps the scene's state in memory (the objects loaded, the shades and accessories applied,
 * the selection, the points shown, the camera, the commands run) and answers from it. It takes
 * the app's shader sources but compiles no shader and draws no mesh: its view is a plain
 * placeholder. The view's touches go to the AR placement in AR mode, else to the room being
 * drawn (RoomDrawer's dragger) when there is one, else to the camera gestures (RotationGesture and ZoomGesture with their camera listeners),
 * which move the camera through CameraController.
 */
package app.visualization

import android.util.Log
import android.view.View
import app.collections.PbrShaders
import app.core.game.view.scene.input.CameraController
import app.render.ObjectComponents.ResolutionType
import app.render.shader.ShaderVariant
import app.render.shader.source.ShaderSources
import app.sdk.render.ProjectRenderer
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj
import e.a.a.f.a.m.camera.CameraRotationListener
import e.a.a.f.a.m.camera.CameraZoomListener
import e.a.a.f.a.m.gesture.RotationGesture
import e.a.a.f.a.m.gesture.ZoomGesture
import scene.objects.RoomDrawer
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.subjects.PublishSubject

/** The 3D engine: the scene and the renderer that shows it. */
object Engine3d : ProjectRenderer {
    private const val TAG = "Engine3d"

    /** What the scene holds for one configuration: its model's parts, shades and accessories. */
    class SceneEntry(
        /** Instance id of the configuration. */
        val configInstanceId: Long,
        /** Name the model was loaded under. */
        val name: String,
    ) {
        /** Names of the parts (meshes and nodes) of its model, in the model's order. */
        val parts: MutableList<String> = ArrayList()

        /** Shade applied on each zone: zone (material) name to shade name. */
        val shades: MutableMap<String, String> = LinkedHashMap()

        /** Turn of the shade on each zone, in degrees: zone name to angle. */
        val rotations: MutableMap<String, Float> = LinkedHashMap()

        /** Accessory placed on each anchor: anchor name to accessory name. */
        val accessories: MutableMap<String, String> = LinkedHashMap()

        /** The engine's scene object for this entry, once built. */
        var sceneObject: Any? = null

        /** Width, height and depth of its model's bounds (millimetres), once built. */
        var size: com.badlogic.gdx.math.Vector3? = null
    }

    /** Whether the scene shows the objects' dimensions. */
    var dimensionsShown: Boolean = false
        private set

    /** Shows the objects' dimensions when [show], hides them otherwise. */
    @JvmStatic
    fun showDimensions(show: Boolean) {
        dimensionsShown = show
        log("dimensions ${if (show) "shown" else "hidden"}")
        refresh()
    }

    /** The dimensions of [entry] as the scene shows them, or null while they are hidden. */
    fun dimensionsOf(entry: SceneEntry): String? =
        entry.size?.takeIf { dimensionsShown }?.let { "${it.x.toInt()} × ${it.y.toInt()} × ${it.z.toInt()} mm" }

    /** The objects in the scene, by configuration instance id, in load order. */
    @JvmField
    val objects: MutableMap<Long, SceneEntry> = LinkedHashMap()

    /** Instance id of the selected configuration, -1 when none is. */
    @JvmField
    var selection: Long = -1L

    /** The toolbar the 3D view shows over a tapped accessory point: none by default. */
    var toolbar = com.talrerel.osmose.visualization.gdxengine.manager.toolbar.ToolbarConfig()

    /** The toolbar the 3D view shows over a tapped point of a modular furniture: none by default. */
    var modularToolbar = com.talrerel.osmose.visualization.gdxengine.manager.toolbar.ToolbarConfig()

    /** Whether several configurations can be selected at once. */
    @JvmField
    var multiselection: Boolean = false

    /** Instance ids of the configurations selected, in the order they were picked. */
    @JvmField
    val selectedIds: MutableList<Long> = ArrayList()

    /** Gives the ids selected each time the user's picking changes them, as the engine does. */
    @JvmField
    val selectionChanges: PublishSubject<com.badlogic.gdx.utils.LongArray> = PublishSubject.create()

    /**
     * The user picked the product of configuration [configInstanceId] in the view: with the
     * multiple selection on, it joins the selection (or leaves it when it was in it); else it
     * becomes the selection. The ids selected are given to [selectionChanges].
     */
    @JvmStatic
    fun pick(configInstanceId: Long) {
        selectedIds.retainAll(objects.keys)
        when {
            !multiselection -> selectedIds.run { clear(); add(configInstanceId) }
            !selectedIds.remove(configInstanceId) -> selectedIds.add(configInstanceId)
        }
        selectionUpdated()
    }

    /** The multiple selection is off: only the product picked last stays selected. */
    @JvmStatic
    fun reduceSelection() {
        if (selectedIds.size > 1) {
            selectedIds.retainAll(listOf(selectedIds.last()))
            selectionUpdated()
        }
    }

    private fun selectionUpdated() {
        selection = selectedIds.lastOrNull() ?: -1L
        log("selection ${selectedIds.joinToString()}")
        refresh()
        selectionChanges.onNext(com.badlogic.gdx.utils.LongArray().apply { selectedIds.forEach { add(it) } })
    }

    /** Gives each point of configuration the user taps in the view, as the engine's POISelector does. */
    @JvmField
    val configPointTaps: PublishSubject<POISelector.ConfigPointData> = PublishSubject.create()

    /**
     * The user taps a point of configuration of the product whose points are shown (else the one
     * selected, else the first in the scene): the point on the 3D keys [targets] (an assembly
     * location's anchors; none for the structure's zones), in [mode]. It goes to [configPointTaps].
     */
    @JvmStatic
    fun tapPointOfConfiguration(mode: POISelector.ConfigPointMode, targets: List<String>) {
        val configInstanceId = pointsOfConfigurationOf.takeIf { it != -1L } ?: selection.takeIf { it != -1L }
            ?: objects.keys.firstOrNull() ?: return
        log("point of configuration $mode ${targets.joinToString()} tapped on $configInstanceId")
        configPointTaps.onNext(POISelector.ConfigPointData(targets, targets, objects[configInstanceId]?.name ?: "", -1L,
            configInstanceId, com.badlogic.gdx.math.Vector2(), false, com.badlogic.gdx.math.Vector3(),
            com.badlogic.gdx.math.Quaternion(), mode))
    }

    /** Configuration whose points of information are shown, -1 when none are. */
    @JvmField
    var pointsOfInformationOf: Long = -1L

    /** Configuration whose points of configuration are shown, -1 when none are. */
    @JvmField
    var pointsOfConfigurationOf: Long = -1L

    /**
     * The scene camera. Its matrices are brought up to date with update(false): the frustum's
     * update needs gdx natives, which this stand-in does without.
     */
    @JvmField
    val camera: PerspectiveCamera = PerspectiveCamera().apply {
        fieldOfView = 67f
        viewportWidth = 800f
        viewportHeight = 600f
        position.set(0f, 1000f, 3000f)
        lookAt(0f, 0f, 0f)
        near = 1f
        far = 100000f
        update(false)
    }

    /** The root of the scene's objects. */
    @JvmField
    val root: ComposedObj = ComposedObj(null)

    /** Moves the camera from the gestures. */
    @JvmField
    val cameraController: CameraController = CameraController(camera)

    /** One finger orbits the camera, two pan it. */
    @JvmField
    val rotationGesture: RotationGesture = RotationGesture().apply { addListener(CameraRotationListener(cameraController)) }

    /** A pinch moves the camera along its view. */
    @JvmField
    val zoomGesture: ZoomGesture = ZoomGesture().apply { addListener(CameraZoomListener(cameraController)) }

    /** The room being drawn, if any. */
    @JvmField
    var roomDrawer: RoomDrawer? = null

    /** In AR mode, what a tap on the view places the product with; it takes the touches first. */
    @JvmField
    var arInput: InputProcessor? = null

    /** In AR mode, what the scene shows of the product placed (where it stands), or null. */
    @JvmField
    var arSummary: String? = null

    /** Where the view's touches go: the AR placement, then the room being drawn, then the camera gestures. */
    @JvmField
    val input: InputProcessor = object : InputAdapter() {
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            if (arInput?.touchDown(screenX, screenY, pointer, button) != true &&
                roomDrawer?.dragger?.touchDown(screenX, screenY, pointer, button) != true) {
                rotationGesture.touchDown(screenX, screenY, pointer, button)
                zoomGesture.touchDown(screenX, screenY, pointer, button)
            }
            return moved()
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            if (roomDrawer?.dragger?.touchDragged(screenX, screenY, pointer) != true) {
                rotationGesture.touchDragged(screenX, screenY, pointer)
                zoomGesture.touchDragged(screenX, screenY, pointer)
            }
            return moved()
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            if (arInput?.touchUp(screenX, screenY, pointer, button) != true &&
                roomDrawer?.dragger?.touchUp(screenX, screenY, pointer, button) != true) {
                rotationGesture.touchUp(screenX, screenY, pointer, button)
                zoomGesture.touchUp(screenX, screenY, pointer, button)
            }
            return moved()
        }

        override fun touchCancelled(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean =
            touchUp(screenX, screenY, pointer, button)

        /** The camera takes the gestures' pan, and the view is redrawn. */
        private fun moved(): Boolean {
            cameraController.update()
            refresh()
            return true
        }
    }

    /** The names of the commands run, in order. */
    @JvmField
    val commandsRun: MutableList<String> = ArrayList()

    /** The picture the eraser shows in the ERASER mode (the capture's photo with what it erased), or null. */
    var eraserImage: java.io.File? = null
        private set

    /** The photo the scene is placed on (a capture shown, or the white page being edited), or null. */
    var capturePhoto: java.io.File? = null
        private set

    /** Places the scene on the photo [file], or on none when null. */
    fun setCapture(file: java.io.File?) {
        capturePhoto = file
        refresh()
    }

    /** The lists the scene displays (the lines of the capture shown...), the last one given last. */
    val displayedLists: MutableList<List<*>> = ArrayList()

    /** Displays [list] in the scene. */
    fun updateList(list: List<*>) {
        displayedLists.add(list)
        commandsRun.add("UpdateList")
    }

    /** Shows [file] as the eraser's picture, or none when null. */
    fun setEraserImage(file: java.io.File?) {
        eraserImage = file
        commandsRun.add("SetEraserImage")
    }

    /** The loader of the masks drawn on captures (the MASK_EDITOR mode). */
    val maskLoader = MaskLoader()

    /** Loads the masks drawn on captures; the stand-in only records its commands. */
    class MaskLoader {
        /** Loads the mask again, after its creation failed. */
        fun retry() {
            commandsRun.add("RetryMask")
        }
    }

    /** The placeholder view the scene shows in, while its fragment is up. */
    @JvmField
    var view: View? = null

    /** The material shader sources, one variant per quality level. */
    private val shaderSources = ShaderSources()

    /** The 3D quality setting: the detail level of the material shader taken at start. */
    @JvmField
    var quality: ResolutionType = ResolutionType.HIGH

    /** The material shader taken at start: the variant of [quality]. Null until the renderer starts. */
    @JvmField
    var materialShader: ShaderVariant? = null

    /** The PBR shader's vertex and fragment sources taken at start, for glTF materials. */
    @JvmField
    var pbrShader: Pair<String, String>? = null

    @Volatile
    private var started = false

    /** Whether the engine can take scene calls: started and shown in a view. */
    @JvmStatic
    fun isAvailable(): Boolean = started && view != null

    /**
     * Shows the points of information of configuration [configInstanceId] when [show], hides them
     * otherwise; then runs [onDone]. A failure goes to [errorCallback].
     */
    @JvmStatic
    fun showPointsOfInformation(errorCallback: ErrorCallback?, onDone: () -> Unit, configInstanceId: Long, show: Boolean) {
        pointsOfInformationOf = if (show) configInstanceId else -1L
        log("points of information ${if (show) "shown on $configInstanceId" else "hidden"}")
        refresh()
        onDone()
    }

    /**
     * Shows the points of configuration of part [instanceId] (-1: every part) of configuration
     * [configInstanceId] when [show], hides them otherwise; then runs [onDone].
     */
    @JvmStatic
    fun showPointsOfConfiguration(
        errorCallback: ErrorCallback?, onDone: () -> Unit, configInstanceId: Long, instanceId: Long, show: Boolean,
    ) {
        pointsOfConfigurationOf = if (show) configInstanceId else -1L
        log("points of configuration ${if (show) "shown on $configInstanceId/$instanceId" else "hidden"}")
        refresh()
        onDone()
    }

    override fun isStarted(): Boolean = started

    override fun start() {
        started = true
        materialShader = shaderSources.getShader(quality)
        pbrShader = PbrShaders.getVertexShader() to PbrShaders.getFragmentShader()
        log("renderer started with the $quality material shader")
        refresh()
    }

    override fun renderScheduler(): Scheduler = AndroidSchedulers.mainThread()

    override fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /** Empties the scene and stops the renderer. */
    @JvmStatic
    fun reset() {
        objects.values.forEach { (it.sceneObject as? com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj)?.remove() }
        objects.clear()
        roomDrawer?.remove()
        roomDrawer = null
        selection = -1L
        selectedIds.clear()
        multiselection = false
        pointsOfInformationOf = -1L
        pointsOfConfigurationOf = -1L
        dimensionsShown = false
        commandsRun.clear()
        eraserImage = null
        capturePhoto = null
        displayedLists.clear()
        materialShader = null
        pbrShader = null
        started = false
    }

    /** Redraws the view from the scene's state. */
    @JvmStatic
    fun refresh() {
        view?.postInvalidate()
    }

    /** Writes [message] to the engine's log. */
    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }
}
