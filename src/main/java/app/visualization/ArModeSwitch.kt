package app.visualization

import android.app.Activity
import app.ar.anchor.Anchor
import app.ar.render.ArEngine
import app.ar.tracking.TrackingStates
import app.configuration.chooser.ConfiguratorControllerImpl
import app.item.factory.DataLayer
import app.sender.ArInstallSwitchMap
import com.google.ar.core.ArCoreApk
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.controller.controllers.configurator.managers.ArStateManager
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.gwtasync.rx.Listener
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The configurator's AR mode. The switch-AR button enters it when ARCore is available on the
 * device and installed, and leaves it for the 3D viewer. In AR mode an [ArEngine] runs: its
 * tracking states reach the configurator's state (TrackingObservable, OrientationObservable) and
 * the screen's guidance follows them ([showGuidance]); the first tap on the floor places the
 * product there, on an anchor. Leaving AR puts the scene's objects back where they stood.
 */
object ArModeSwitch {

    /** The engine of the AR mode shown, or null outside AR. */
    @Volatile
    var engine: ArEngine? = null
        private set

    /** The 3D view's fragment, which the tracking states' errors go to. */
    private var owner: Visualization3DContract? = null

    private val subscriptions = ArrayList<Disposable>()

    /** Where the scene's objects stood before the product was placed, to put them back on leaving. */
    private val positionsBeforeAr = HashMap<BasicObj, Pair<Vector3, Quaternion>>()

    /**
     * The switch-AR button of [fragment]: leaves AR mode when in it. Otherwise checks that ARCore
     * runs on the device (else the ARCore notice shows) and is installed, then enters AR mode; when
     * ARCore asks to be installed first, the button is to be tapped again once it is.
     */
    @JvmStatic
    fun switchAr(fragment: VisualizationMainFragment) {
        val configurator = ConfiguratorControllerImpl.instance
        if (configurator.session.mode3d == Mode3d.AR) {
            leave()
            configurator.modePublisher.setMode(Mode3d.VIEWER)
            return
        }
        val activity = fragment.requireActivity()
        if (!ArEngine.checkAvailability(activity)) {
            fragment.showArCoreNotice()
            return
        }
        val status = ArCoreApk.getInstance().requestInstall(activity, true)
        when (ArInstallSwitchMap.`$SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus`[status.ordinal]) {
            1 -> enter(activity, fragment.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as Visualization3DContract?)
            else -> Unit
        }
    }

    /**
     * Enters AR mode: the engine starts, [owner] (the 3D view) gets the tracking states' errors,
     * and the first tap on a horizontal plane places the product.
     */
    private fun enter(activity: Activity, owner: Visualization3DContract?) {
        val configurator = ConfiguratorControllerImpl.instance
        leave()
        configurator.session.arState = ArStateManager.State.AR_INITIALIZING
        configurator.modePublisher.setMode(Mode3d.AR)
        val engine = ArEngine(activity)
        this.engine = engine
        this.owner = owner
        if (owner != null) {
            if (owner.catalogErrorHandler == null) owner.catalogErrorHandler = DataLayer.AppContext.catalogErrorHandler()
            subscriptions.add(TrackingObservable(engine, owner)())
            subscriptions.add(OrientationObservable(engine, owner)())
        }
        val distance = engine.states.observeDistance().subscribe(object : Listener<TrackingStates.DistanceState>() {
            override fun onNext(data: TrackingStates.DistanceState) = configurator.distanceFromMarkerChanged()
        })
        subscriptions.add(Disposable.fromAction { distance.dispose() })
        engine.placeOnTap(::placed)
        engine.start()
    }

    /** Leaves AR mode: the engine stops and the scene's AR state is forgotten. */
    @JvmStatic
    fun leave() {
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
        engine?.stop()
        engine = null
        owner = null
        for ((obj, pose) in positionsBeforeAr) {
            obj.setPosition(pose.first.x, pose.first.y, pose.first.z)
            obj.setRotation(pose.second)
        }
        positionsBeforeAr.clear()
        Engine3d.arSummary = null
        val session = ConfiguratorControllerImpl.instance.session
        session.arState = ArStateManager.State.NOT_STARTED
        session.trackingState = TrackingStates.TrackingStatus.SEARCHING
        session.orientationState = TrackingStates.OrientationState.ORIENTATION_ENOUGH
    }

    /** The product is placed on [anchor]: the scene's objects stand there, and the guidance ends. */
    private fun placed(anchor: Anchor) {
        val position = anchor.position
        for (entry in Engine3d.objects.values) {
            (entry.sceneObject as? BasicObj)?.apply {
                positionsBeforeAr.getOrPut(this) { Vector3(getPosition()) to Quaternion(rotation) }
                setPosition(position.x, position.y, position.z)
                setRotation(anchor.rotation)
            }
        }
        Engine3d.arSummary = "AR: ${Engine3d.objects.values.joinToString { it.name }} placed on the floor at ${ArEngine.describe(anchor)}"
        Engine3d.refresh()
        val configurator = ConfiguratorControllerImpl.instance
        configurator.session.arState = ArStateManager.State.AR_READY
        configurator.arStateChanged()
    }

    /**
     * Shows on [view] the AR guidance that the states call for: searching while the camera is not
     * tracked (or, once the product is placed, until the plane is tracked again); while the
     * session initializes, step back or tilt up; then tap to place, until the product is placed.
     */
    @JvmStatic
    fun showGuidance(view: VisualizationMainFragmentView, activity: Activity) {
        val state = ConfiguratorControllerImpl.instance.session
        val engine = engine
        if (state.mode3d != Mode3d.AR || engine == null) return
        val placed = state.arState == ArStateManager.State.AR_READY
        val content = when (state.trackingState) {
            TrackingStates.TrackingStatus.TRACKING ->
                if (placed) VisualizationMainFragmentView.CenterViewContent.EMPTY
                else VisualizationMainFragmentView.CenterViewContent.AR_MARKERLESS_NEEDS_CLICK
            TrackingStates.TrackingStatus.INITIALIZING ->
                if (placed) VisualizationMainFragmentView.CenterViewContent.AR_MARKERLESS_INIT
                else VisualizationMainFragmentView.CenterViewContent.AR_MARKER_INITIALIZING
            else -> VisualizationMainFragmentView.CenterViewContent.AR_MARKERLESS_INIT
        }
        view.centerView.display(activity, content)
        val owner = owner
        if (content == VisualizationMainFragmentView.CenterViewContent.AR_MARKER_INITIALIZING && owner != null) {
            val distance = ArDistanceStateAction(engine, owner)() as TrackingStates.DistanceState
            view.setARInitializationStates(distance, state.orientationState)
        }
    }
}
