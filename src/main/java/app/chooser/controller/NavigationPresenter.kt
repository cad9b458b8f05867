package app.chooser.controller

import android.content.Context

/**
 * The navigation of a navigation controller: the path of items [I] the user went down, the last
 * being the one shown.
 */
open class NavigationPresenter<I>(protected val context: Context?) {
    private val path = ArrayList<I>()

    /** The item shown, or null when the path is empty. */
    fun current(): I? = path.lastOrNull()

    /** Whether the path is empty. */
    fun isEmpty(): Boolean = path.isEmpty()

    /** Takes [navigation] as the path. */
    fun setNavigation(navigation: List<I>) {
        path.clear()
        path.addAll(navigation)
    }
}
