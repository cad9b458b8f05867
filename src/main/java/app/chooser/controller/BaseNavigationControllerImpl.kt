package app.chooser.controller

import android.os.Bundle
import app.activities.ActivityHost
import app.configurator.launch.SubscriptionHelper
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl

/**
 * Base of the controllers that navigate through items [I] (the part chooser's): it keeps their data
 * with its presenter and main buttons [B], their listeners and background work, and their state in
 * the screen's bundle. [S] is the kind of search the controller runs.
 */
abstract class BaseNavigationControllerImpl<I, B : Enum<B>, S>(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey) {

    private var navigationData: NavigationData<I, B>? = null
    private val attachedListeners = ArrayList<Any>()

    /** The id of the view that shows the items; 0 until a screen gives one. */
    var itemContainer: Int = 0

    /** Whether the screen showing the controller let it go. */
    var isDetached = false

    /** The controller's background work, by key. */
    protected val subscriptions = SubscriptionHelper()

    /** Whether a screen shows the controller: bound, with a listener attached. */
    val isActive: Boolean
        get() = isReady() && attachedListeners.isNotEmpty()

    /** Makes the controller's data. */
    protected abstract fun createDataInternal(): NavigationData<I, B>

    /** Makes the presenter of the navigation, in the data. */
    protected abstract fun createNavigation()

    /** Updates the main buttons for [item], the item shown. */
    protected abstract fun updateMainButtonsInternal(item: I)

    /** Restores the controller's own state from [savedState]. */
    protected abstract fun onRetrieveInstanceStateInternal(savedState: Bundle)

    /** Saves the controller's own state into [outState]. */
    protected abstract fun onSaveInstanceStateInternal(outState: Bundle)

    /** The data, made on first use. */
    protected fun baseData(): NavigationData<I, B> =
        navigationData ?: createDataInternal().also { navigationData = it }

    /** The controller's data. */
    open fun data(): NavigationData<I, B> = baseData()

    /** The key of [name] in the saved state, proper to this controller's placement. */
    protected fun keyOf(name: String): String = "${instanceKey?.name}_$name"

    /** Binds the controller to [activity] and makes its navigation. */
    override fun bind(activity: ActivityHost) {
        super.bind(activity)
        data().context = activity()
        if (data().presenter == null) createNavigation()
    }

    /** Tells [listener] of the controller's changes. */
    open fun attachListener(listener: Any) {
        if (listener !in attachedListeners) attachedListeners.add(listener)
    }

    /** Stops telling [listener]. */
    open fun detachListener(listener: Any) {
        attachedListeners.remove(listener)
    }

    /** The navigation went to [newNavigation]: the presenter follows, and the buttons. */
    protected open fun onNavigationChangedInternal(newNavigation: ArrayList<I>) {
        data().presenter?.setNavigation(newNavigation)
        updateMainButtons()
    }

    /** Updates the main buttons for the item shown, if any. */
    fun updateMainButtons() {
        data().presenter?.current()?.let { updateMainButtonsInternal(it) }
    }

    override fun saveState(aBundle: Bundle) = onSaveInstanceStateInternal(aBundle)

    override fun restoreState(aBundle: Bundle) = onRetrieveInstanceStateInternal(aBundle)
}
