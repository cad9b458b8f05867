package com.talrerel.osmose.android.interfaces.controllers

/** A navigation screen of the part chooser, told by its controller. */
interface ChooserNavigationListener {
    /** The items were loaded: the screen shows them. */
    fun onItemsReady()

    /** Shows [searchCountLabel] on the search's apply button. */
    fun setSearchCountLabel(searchCountLabel: String)

    /** Restores the state shown before; true when it did. */
    fun reloadOldState(): Boolean

    /** Runs the search again. */
    fun reloadSearch()
}
