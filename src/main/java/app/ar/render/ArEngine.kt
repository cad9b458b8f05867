package app.ar.render

import android.content.Context
import android.util.Log
import app.ar.anchor.Anchor
import app.ar.anchor.PlaneInfo
import app.ar.tracking.PlaneOrientation
import app.ar.tracking.TrackingStates.DistanceState
import app.ar.tracking.TrackingStates.OrientationState
import app.ar.tracking.TrackingStates.TrackingStatus
import app.observable.Observable
import app.visualization.Engine3d
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.talrerel.common.android.settings.LocalSettings
import interfaces.ARStatesInterface
import math.matrix.Matrix42
import scene.objects.TouchableObj
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.asin
import kotlin.math.sqrt

/**
 * The AR engine of the configurator's AR mode, on an ARCore [session]. While started it takes the
 * session's frames on its own thread (as a renderer does), keeps one [PlaneModel] for each plane
 * found, and reports in [states] where the guidance stands: searching while the camera is not
 * tracked, initializing until a horizontal plane lies far enough ahead of a camera that does not
 * look down too steeply, then tracking. A tap on the 3D view then places the product on the plane
 * ([placeOnTap]): ARCore's hit test gives the point, [PlaneMapper] its [Anchor].
 */
class ArEngine(context: Context) : ARStatesInterface {

    /** The ARCore session. */
    @JvmField
    val session: Session = Session(context)

    /** The tracking status, the camera's orientation and its distance from the plane. */
    val states = TrackingStateHolder()

    /** The planes found, by ARCore plane. */
    val planes: MutableMap<Plane, PlaneModel> = ConcurrentHashMap()

    /** Makes an anchor from a plane's point. */
    val planeMapper = PlaneMapper(this)

    /** The anchor the product stands on, once placed. */
    @Volatile
    var anchor: Anchor? = null
        private set

    @Volatile
    private var frame: Frame? = null
    private var frames: ScheduledExecutorService? = null

    /** Where the next tap on the 3D view places the product, once. */
    private val tapTarget = PlaneTapTarget()

    override fun trackingState(): Observable<TrackingStatus> = states.observeTracking()

    override fun orientationState(): Observable<OrientationState> = states.observeOrientation()

    override fun distanceState(): DistanceState = states.distance

    /** Starts the camera and the frames. */
    fun start() {
        session.resume()
        frames = Executors.newSingleThreadScheduledExecutor { Thread(it, "ArFrames") }.apply {
            scheduleWithFixedDelay({
                try {
                    onFrame(session.update())
                } catch (e: Exception) {
                    Log.w("ArEngine", "Frame update failed", e)
                    states.setTrackingStatus(TrackingStatus.SEARCHING)
                }
            }, 0, FRAME_MILLIS, TimeUnit.MILLISECONDS)
        }
    }

    /** Stops the frames and the camera, and forgets the tap awaited. */
    fun stop() {
        frames?.shutdownNow()
        frames = null
        session.pause()
        placeOnTap(null)
    }

    /**
     * Has the next tap on a horizontal plane place the product: [onPlaced] then gets the anchor
     * made there. A null [onPlaced] cancels the tap awaited.
     */
    fun placeOnTap(onPlaced: ((Anchor) -> Unit)?) {
        tapTarget.listener = null
        tapTarget.enabled = onPlaced != null
        Engine3d.arInput = if (onPlaced != null) tapTarget else null
        if (onPlaced != null) {
            tapTarget.setListener(TouchableObj.Listener { _, _ ->
                tapTarget.hit?.let { info ->
                    val placed = planeMapper.apply(info) as Anchor
                    anchor = placed
                    Engine3d.arInput = null
                    onPlaced(placed)
                }
            }, true)
        }
    }

    /** Takes [frame]: the planes found, then the tracking status, orientation and distance. */
    private fun onFrame(frame: Frame) {
        this.frame = frame
        val camera = frame.camera
        if (camera.trackingState != TrackingState.TRACKING) {
            states.setTrackingStatus(TrackingStatus.SEARCHING)
            return
        }
        for (plane in session.getAllTrackables(Plane::class.java)) {
            planes.getOrPut(plane) { PlaneModel(plane, Matrix42(), plane.type == Plane.Type.HORIZONTAL_UPWARD_FACING) }
        }
        val floor = trackedFloor()
        val pose = camera.pose
        // The camera looks along its minus Z: how far down it looks, from the horizon.
        val lookingDown = Math.toDegrees(asin(pose.zAxis[1].toDouble().coerceIn(-1.0, 1.0)))
        val orientation = if (lookingDown > MAX_LOOK_DOWN_DEGREES) OrientationState.ORIENTATION_NOT_ENOUGH else OrientationState.ORIENTATION_ENOUGH
        val distance = floor?.let {
            val dx = it.scaledPose.x - pose.tx() * 1000
            val dy = it.scaledPose.y - pose.ty() * 1000
            val dz = it.scaledPose.z - pose.tz() * 1000
            if (sqrt(dx * dx + dy * dy + dz * dz) >= MIN_DISTANCE_MM) DistanceState.DISTANCE_ENOUGH else DistanceState.DISTANCE_NOT_ENOUGH
        } ?: DistanceState.DISTANCE_NOT_ENOUGH
        states.setOrientation(orientation)
        states.setDistance(distance)
        val ready = floor != null && orientation == OrientationState.ORIENTATION_ENOUGH && distance == DistanceState.DISTANCE_ENOUGH
        states.setTrackingStatus(if (ready) TrackingStatus.TRACKING else TrackingStatus.INITIALIZING)
    }

    /** The upward horizontal plane tracked now, if any. */
    private fun trackedFloor(): PlaneModel? = planes.values.firstOrNull {
        it.upward && it.orientation == PlaneOrientation.HORIZONTAL && it.plane.trackingState == TrackingState.TRACKING
    }

    /**
     * The one-shot placement target: a press on the 3D view is tested against the planes found
     * (ARCore's hit test); on a horizontal plane the target moves to the hit point, and a tap there
     * places the product.
     */
    private inner class PlaneTapTarget : TouchableObj(Engine3d.root) {
        /** The plane's point under the last press, if it met a horizontal plane. */
        var hit: PlaneInfo? = null

        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            hit = null
            if (pointer != 0 || !enabled || listener == null) return false
            val (plane, pose) = frame?.hitTest(screenX.toFloat(), screenY.toFloat()).orEmpty()
                .mapNotNull { result -> (result.trackable as? Plane)?.let(planes::get)?.let { it to result.hitPose } }
                .firstOrNull { it.first.orientation == PlaneOrientation.HORIZONTAL } ?: return false
            hit = PlaneInfo(plane, pose)
            setPosition(pose.tx() * 1000, pose.ty() * 1000, pose.tz() * 1000)
            setRotation(Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw()))
            return super.touchDown(screenX, screenY, pointer, button)
        }
    }

    companion object {
        /** The time between two frames. */
        const val FRAME_MILLIS = 33L

        /** The camera must look down no more than this to see the floor ahead. */
        const val MAX_LOOK_DOWN_DEGREES = 60.0

        /** The camera must stand at least this far from the plane, in millimetres. */
        const val MIN_DISTANCE_MM = 1000f

        /**
         * Whether ARCore runs on this device; the answer is kept in the setting
         * "IS_AR_CORE_AVAILABLE".
         */
        @JvmStatic
        fun checkAvailability(context: Context): Boolean {
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            val available = availability.isSupported
            if (!availability.isTransient) LocalSettings.setEnabled(context, "IS_AR_CORE_AVAILABLE", available)
            return available
        }

        /** The position of [anchor] in the scene, in millimetres, rounded. */
        @JvmStatic
        fun describe(anchor: Anchor): String {
            val p: Vector3 = anchor.position
            return "(%d, %d, %d) mm".format(Math.round(p.x), Math.round(p.y), Math.round(p.z))
        }
    }
}
