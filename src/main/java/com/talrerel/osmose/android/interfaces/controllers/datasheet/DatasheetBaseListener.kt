package com.talrerel.osmose.android.interfaces.controllers.datasheet

/**
 * Told by a [DatasheetController] when the datasheet it loads is ready to show.
 */
interface DatasheetBaseListener {

    /** The datasheet's configuration and sections are loaded. */
    fun onDatasheetReady()
}
