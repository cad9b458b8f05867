package app.chooser.controller

import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import android.os.Bundle
import app.activities.ActivityHost
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.parts.DialogManager.DialogType
import app.configurator.state.SavedStateKey
import app.visualization.ArDialogController
import app.settings.FragmentController
import app.settings.BaseController.ControllerInstanceKey
import app.registry.ConfiguratorRegistry
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.configurator.launch.SubscriptionHelper
import core.tools.interfaces.Action0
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

    override fun restoreState(aBundle: Bundle) {
        super.restoreState(aBundle)
        // Only keys with a non-null stored value are kept, in SavedStateKey declaration order.
        val bundleMap: Map<SavedStateKey, Serializable> = aBundle.let { state ->
            SavedStateKey.values()
                .filter { key -> null != state.getSerializable(key.name) }
                .associateTo(LinkedHashMap()) { key -> key to (state.getSerializable(key.name) as Serializable) }
        }
        // Each tracker call is preceded by ensureInitialized.
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.retrieveBundleInstanceState(bundleMap)

    }


    override fun onStop() {
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.onStop()
    }

    override fun onResume() {
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.onResume()
    }

    override fun onStart() {
        val container = baseActivity.overlayContainer()
        val overlay = dialogs.overlayBinding
        // The overlay is detached before it takes the current activity's container. isBound is set
        // only after attach, and DialogShower shows nothing while it is false.
        overlay.detach()
        overlay.container = container
        overlay.attach()
        dialogs.isBound = true
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.onStart()
    }

    override fun unbind() {
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.unbind()
        val registry = ConfiguratorRegistry.holder
        // The registry is cleared only if it still points at this instance, so unbinding an older
        // controller leaves a newer registration in place.
        if (registry.get().configurator === this) {
            registry.get().configurator = null
        }
        // This releases the ORDERED_EVENTS subscription made in bind.
        subscriptionHelper.unsubscribeAll()
        super.unbind()
    }

    /**
     * Ready only when this controller is ready and bound to its screen.
     */
    override fun isReady(): Boolean = ready && super.isReady()

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun bind(activity: ActivityHost) {
        super.bind(activity)

        // Events may be published from any thread because the subject is serialized. They run one
        // by one on the main thread.
        subscriptionHelper.add("ORDERED_EVENTS") {
            orderedEvents.observeOn(AndroidSchedulers.mainThread()).subscribe { it() }
        }

        ready = true
        // The controller is registered only after ready is set.
        ConfiguratorRegistry.holder.get().configurator = this

        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.bind()

        // Initialize event publisher with the last mode, the viewer by default.
        val modeTracker = ConfiguratorControllerImpl.instance
        modeTracker.ensureInitialized()
        // Falls back to VIEWER when there is no last mode.
        modeTracker.modePublisher.setMode(modeTracker.lastMode ?: Mode3d.VIEWER)
    }

    override fun onPause() {
        dialogs.isBound = false
        dialogs.overlayBinding.detach()
        val tracker = ConfiguratorControllerImpl.instance
        tracker.ensureInitialized()
        tracker.onPause()
    }

    override fun saveState(aBundle: Bundle) {
        super.saveState(aBundle)
        val outState = aBundle

        // Entries are stored under the enum's name. restoreState reads back only names that match
        // SavedStateKey values.
        LinkedHashMap<Enum<*>, Serializable>().let { bundleMap ->

            val tracker = ConfiguratorControllerImpl.instance
            tracker.ensureInitialized()
            tracker.saveBundleInstanceState(bundleMap)

            bundleMap.entries.forEach { e ->

                outState.putSerializable(e.key.name, e.value)
            }
        }
    }

    /** The screen this controller works on. */
    val baseActivity: BaseActivity
        get() = activity() as BaseActivity

    /** Whether the controller is bound to a screen and the configurator is ready. */
    private var ready = false

    /** Runs [event] after the events published before it, one by one on the main thread. */
    fun publish(event: () -> Unit) {
        orderedEvents.onNext(event)
    }

    /** Shows the configurator's screen on this controller's screen, over its content. */
    fun showConfigurator() {
        publish {
            val fragmentManager = baseActivity.supportFragmentManager
            if (fragmentManager.findFragmentByTag(CONFIGURATOR_TAG) == null) {
                fragmentManager.beginTransaction()
                    .add(android.R.id.content, VisualizationMainFragment(), CONFIGURATOR_TAG)
                    .commitNow()
            }
        }
    }

    /**
     * Hands the back press to the configurator's screen when it is shown: its open toolbox closes,
     * else the screen closes (back to the screen beneath) unless it asks the user first. False
     * when no configurator's screen is shown.
     */
    fun onBackPressed(): Boolean {
        val fragment = baseActivity.supportFragmentManager.findFragmentByTag(CONFIGURATOR_TAG) as VisualizationMainFragment?
            ?: return false
        if (!fragment.onBackPressed() && fragment.authorizeActivityClosing()) {
            closeConfigurator()
        }
        return true
    }

    /** Closes the configurator's screen, back to the screen beneath. */
    fun closeConfigurator() {
        val fragmentManager = baseActivity.supportFragmentManager
        fragmentManager.findFragmentByTag(CONFIGURATOR_TAG)?.let {
            fragmentManager.beginTransaction().remove(it).commitNow()
        }
    }

    /** Shows the dialog [type] in turn; [onCancel] runs if the user cancels it. */
    fun showDialog(type: DialogType, onCancel: Action0?) {
        publish(DialogShower(this, type, onCancel))
    }

    /** Hides the dialog [type] in turn. */
    fun hideDialog(type: DialogType) {
        publish(DialogDismissAction(this, type))
    }

    private companion object {
        /** The tag of the configurator's screen among the screen's fragments. */
        const val CONFIGURATOR_TAG = "VisualizationMainFragment"
    }
}
