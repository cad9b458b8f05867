package com.talrerel.osmose.android.util.views

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes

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
