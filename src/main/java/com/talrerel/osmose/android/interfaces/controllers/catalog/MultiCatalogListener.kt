package com.talrerel.osmose.android.interfaces.controllers.catalog

/**
 * Told of the changes of a [MultiCatalogController]'s tabs and title.
 */
interface MultiCatalogListener {

    /** The current tab changed, and with it the animations of the next content change. */
    fun onNextAnimationsChanged()

    /** The title became [title], with a close button when [closeButton] is set. */
    fun onTitleChanged(title: String?, closeButton: Boolean)

    /** The tab [added] joined the tabs offered, or [removed] left them (one of the two is null). */
    fun onTabChanged(added: MultiCatalogTab?, removed: MultiCatalogTab?)
}
