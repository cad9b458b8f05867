package com.talrerel.osmose.android.activities.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.activities.ActivityHost
import app.analytics.events.ControllerApp
import app.configurator.launch.SubscriptionHelper
import app.settings.BaseController.ControllerInstanceKey
import ui.recycler.selection.RecyclerBuilderController
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Base of the app's fragments: keeps the [FragmentViewContent] of the fragment's view while the view
 * exists, gives access to it, and reaches the controllers through the host screen.
 *
 * @param V the kind of view content of the fragment.
 */
abstract class BaseFragment<V : FragmentViewContent> : Fragment() {

    private var viewContent: V? = null

    /** The recyclers shown in the fragment's view, stopped when the view is destroyed. */
    private val recyclers = ArrayList<RecyclerBuilderController>()

    private val subscriptions = SubscriptionHelper()

    /**
     * The key of the controller the fragment works with, as [putArguments] wrote it.
     *
     * @throws IllegalStateException when the fragment has no arguments.
     */
    val controllerKey: ControllerInstanceKey
        get() = requireArguments().getSerializable(CONTROLLER_KEY) as ControllerInstanceKey

    /** How the fragment is shown, as [putArguments] wrote it. */
    val displayMode: DisplayMode
        get() = requireArguments().getSerializable(DISPLAY_MODE_KEY) as DisplayMode

    /** Whether the fragment's panel takes the screen's whole width: on a phone's small screen. */
    open val isFullWidth: Boolean
        get() = !isLargeScreen

    /** Runs [block] on a transaction of the fragment's children, then commits it. */
    fun startTransition(block: (FragmentTransaction) -> Unit) {
        childFragmentManager.beginTransaction().also(block).commit()
    }

    /** Whether the device has a large screen (its smallest width is at least 600dp): a tablet. */
    val isLargeScreen: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= LARGE_SCREEN_MIN_WIDTH_DP

    /** Whether the screen is in landscape orientation. */
    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Makes the view content of [containerView], the fragment's inflated view. */
    protected abstract fun createViewInternal(containerView: View): V

    /**
     * Makes the view content of [view] (the view the fragment is about to return from
     * onCreateView), binds it with [savedInstanceState], and keeps it until the view is destroyed.
     */
    protected fun bindViews(view: View, savedInstanceState: Bundle?): V {
        viewContent?.free()
        return createViewInternal(view).also {
            viewContent = it
            it.bindViews(savedInstanceState)
        }
    }

    /** Runs [action] on the view content, when the fragment has its view; else does nothing. */
    fun content(action: V.() -> Unit) {
        viewContent?.action()
    }

    /** What [ifNonNull] gives of the view content, or, when the fragment has no view, what [ifNull] gives. */
    fun <R> contentOrDefault(ifNull: () -> R, ifNonNull: V.() -> R): R = viewContent?.let { it.ifNonNull() } ?: ifNull()

    /**
     * The screen keeping the controllers.
     *
     * @throws IllegalStateException when the fragment is not attached.
     * @throws ClassCastException when the host activity keeps no controllers.
     */
    fun controllerProvider(): ActivityHost = requireActivity() as ActivityHost

    /** The fragment's subscriptions, disposed when its view is destroyed. */
    fun subscriptions(): SubscriptionHelper = subscriptions

    /** Starts [builder]'s recycler, which is stopped when the view is destroyed. */
    fun addRecycler(builder: RecyclerBuilderController) {
        builder.start()
        recyclers.add(builder)
    }

    /**
     * Shows the content again: the parts named by [refreshables], or, with none, what the
     * fragment does not show yet. Called each time the fragment starts; does nothing by default.
     */
    open fun refreshContent(vararg refreshables: ControllerApp.Refreshable) = Unit

    override fun onStart() {
        super.onStart()
        refreshContent()
    }

    /**
     * Shows the fragment's help by itself, when it has one that is due. Called each time the
     * fragment resumes; does nothing by default.
     */
    open fun displayAutomaticHelp() = Unit

    override fun onResume() {
        super.onResume()
        displayAutomaticHelp()
    }

    override fun onDestroyView() {
        subscriptions.unsubscribeAll()
        recyclers.forEach(RecyclerBuilderController::stop)
        recyclers.clear()
        viewContent?.free()
        viewContent = null
        super.onDestroyView()
    }

    /** How a fragment is shown: in a screen or panel, or in a side drawer. */
    enum class DisplayMode {
        NORMAL,
        DRAWER,
    }

    companion object {
        private const val LARGE_SCREEN_MIN_WIDTH_DP = 600
        private const val CONTROLLER_KEY = "BaseFragment.CONTROLLER_KEY"
        private const val DISPLAY_MODE_KEY = "BaseFragment.DISPLAY_MODE"

        /** Writes into [bundle] how the fragment is shown and the key of its controller. */
        @JvmStatic
        fun putArguments(bundle: Bundle, displayMode: DisplayMode, controllerKey: ControllerInstanceKey) {
            bundle.putSerializable(DISPLAY_MODE_KEY, displayMode)
            bundle.putSerializable(CONTROLLER_KEY, controllerKey)
        }
    }

    /** Whether the fragment holds the configurator's screen; false by default. */
    open val isVisualizationContainer: Boolean
        get() = false

    /** Whether the fragment's help starts by itself when the fragment shows; true by default. */
    open fun autostartHelp(): Boolean = true

    /** Opens the help [key] when the fragment has it; false when it has not (the default). */
    open fun openHelp(key: Any): Boolean = false

    /** Handles the back key; true when handled, false (the default) to let the screen handle it. */
    open fun onBackPressed(): Boolean = false

    /** Has the screen show its toolbar again, for what the fragment now shows. */
    fun refreshToolbar() {
        activity?.invalidateOptionsMenu()
    }
}
