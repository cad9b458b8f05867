package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * The views of one screen part (a fragment's layout, an activity's content, a panel), looked up
 * once in [root] and kept by a subclass. A [com.talrerel.osmose.android.activities.fragments.BaseFragment]
 * makes one for its view, binds it, and frees it with the view.
 *
 * @property root the view holding the others: the root of the inflated layout.
 */
abstract class FragmentViewContent(val root: View) {

    /** The resources of [root]'s screen. */
    val resources: Resources
        get() = root.resources

    /** The context of [root]'s screen. */
    val context: Context
        get() = root.context

    /** Whether the screen is a phone's: its smallest width is under 600dp. */
    val isPhone: Boolean
        get() = resources.configuration.smallestScreenWidthDp < 600

    /** Whether the screen is in portrait orientation. */
    val isPortrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** The string [id] of the screen's resources. */
    fun getString(@StringRes id: Int): String = resources.getString(id)

    /** The view of id [id] in [root] (or [root] itself), or null when there is none. */
    fun findViewById(@IdRes id: Int): View? = root.findViewById(id)

    /**
     * The view of id [id] in [root] (or [root] itself).
     *
     * @throws IllegalStateException when [root] holds no view of that id.
     */
    fun findView(@IdRes id: Int): View =
        root.findViewById(id)
            ?: throw IllegalStateException("No view of id ${root.resources.getResourceName(id)} in $root")

    /**
     * Looks up the views and applies the state saved with the screen ([savedState], null on a first
     * display). Called once, right after the content is made. Nothing to look up by default.
     */
    open fun bindViews(savedState: Bundle?) {
    }

    /**
     * Lets go of what the content holds besides its views (adapters, listeners, pools), when the
     * views are destroyed. Nothing to free by default.
     */
    open fun free() {
    }
}
