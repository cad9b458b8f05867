package app.chooser.controller

import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import android.os.Bundle
import app.activities.ActivityHost
import app.visualization.ArDialogController
import app.settings.FragmentController
import app.settings.BaseController.ControllerInstanceKey
import app.registry.ConfiguratorRegistry
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import core.controller.access.global.ControllerProvider
import core.controller.controllers.ConfiguratorBase
import core.controller.controllers.configurator.AnalyticsTracker
import core.controller.controllers.configurator.state.StateKey
import app.configurator.launch.SubscriptionHelper
import core.tools.ObjectTools
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.Serializable

internal class VisualizationControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), FragmentController {

    private val subscriptionHelper = SubscriptionHelper()
    private val orderedEvents = PublishSubject.create<() -> Unit>().toSerialized()
    internal val dialogs = ArDialogController()


    /* Lifecycle */

    override fun exit() = Unit

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        // Only keys with a non-null stored value are kept, in StateKey declaration order. A null
        // savedState passes a null map to the tracker.
        val bundleMap: Map<StateKey, Serializable>? = savedState?.let { state ->
            StateKey.values()
                .filter { key -> null != state.getSerializable(key.name) }
                .associateTo(LinkedHashMap()) { key -> key to (state.getSerializable(key.name) as Serializable) }
        }
        // Each tracker call is preceded by ensureInitialized.
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.saveBundleInstanceState(bundleMap)

    }


    override fun onStop() {
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.onStop()
    }

    override fun onResume() {
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.onResume()
    }

    override fun onStart() {
        val container = baseActivity.overlayContainer
        val overlay = dialogs.overlayBinding
        // The overlay is detached before it takes the current activity's container. isBound is set
        // only after attach, and DialogShower shows nothing while it is false.
        overlay.detach()
        overlay.container = container
        overlay.attach()
        dialogs.isBound = true
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.onStart()
    }

    override fun unbind() {
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.unbind()
        val registry = ConfiguratorRegistry.holder
        // The registry is cleared only if it still points at this instance, so unbinding an older
        // controller leaves a newer registration in place.
        if (ObjectTools.areEqual(registry.get().configurator, this)) {
            registry.get().configurator = null
        }
        // This releases the ORDERED_EVENTS subscription made in bind.
        subscriptionHelper.release()
        super.unbind()
    }

    /**
     * Ready only when both this controller and the ConfiguratorBase are ready.
     */
    override fun isReady(): Boolean = ready && (ControllerProvider.get() as ConfiguratorBase).ready

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun bind(activity: ActivityHost) {
        this.activity = activity

        // Events may be published from any thread because the subject is serialized. They run one
        // by one on the main thread.
        subscriptionHelper.with("ORDERED_EVENTS") {
            orderedEvents.observeOn(AndroidSchedulers.mainThread()).subscribe { it() }
        }

        ready = true
        // The controller is registered only after ready is set.
        ConfiguratorRegistry.holder.get().configurator = this

        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.bind()

        // Initialize event publisher with the last mode, the viewer by default.
        val modeTracker = ControllerProvider.get() as AnalyticsTracker
        modeTracker.ensureInitialized()
        // Falls back to VIEWER when there is no last mode or it yields null.
        modeTracker.modePublisher.setMode(modeTracker.lastMode?.h() as Mode3d? ?: Mode3d.VIEWER)
    }

    override fun onPause() {
        dialogs.isBound = false
        dialogs.overlayBinding.detach()
        val tracker = ControllerProvider.get() as AnalyticsTracker
        tracker.ensureInitialized()
        tracker.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Entries are stored under the enum's name. onRetrieveInstanceState reads back only names
        // that match StateKey values.
        LinkedHashMap<Enum<*>, Serializable>().let { bundleMap ->

            val tracker = ControllerProvider.get() as AnalyticsTracker
            tracker.ensureInitialized()
            tracker.retrieveBundleInstanceState(bundleMap)

            bundleMap.entries.forEach { e ->

                outState.putSerializable(e.key.name, e.value)
            }
        }
    }
}
