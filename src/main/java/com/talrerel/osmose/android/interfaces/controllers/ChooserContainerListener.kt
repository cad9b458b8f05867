package com.talrerel.osmose.android.interfaces.controllers

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration

/** The screen holding the part chooser's tabs (Chooser_Container), told by the chooser controllers. */
interface ChooserContainerListener {
    /** The main buttons (back, search) may have changed. */
    fun updateButtons()

    /** The title of the selection changed. */
    fun currentSelectionTitleChanged()

    /** The guidance shown over the chooser changed. */
    fun guidanceChanged()

    /** The selected parts changed. */
    fun refreshPartSelection()

    /** The sections of [configuration] were loaded. */
    fun onSectionsReady(configuration: ChooserConfiguration)
}
