package com.talrerel.osmose.android.activities.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.activities.ActivityHost
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Base of the app's fragments: keeps the [FragmentViewContent] of the fragment's view while the view
 * exists, gives access to it, and reaches the controllers through the host screen.
 *
 * @param V the kind of view content of the fragment.
 */
abstract class BaseFragment<V : FragmentViewContent> : Fragment() {

    private var viewContent: V? = null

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

    /**
     * The screen keeping the controllers.
     *
     * @throws IllegalStateException when the fragment is not attached.
     * @throws ClassCastException when the host activity keeps no controllers.
     */
    fun controllerProvider(): ActivityHost = requireActivity() as ActivityHost

    override fun onDestroyView() {
        viewContent?.free()
        viewContent = null
        super.onDestroyView()
    }

    private companion object {
        const val LARGE_SCREEN_MIN_WIDTH_DP = 600
    }
}
