package com.talrerel.osmose.core.controller.controllers.configurator.ui

import app.configurator.toolbox.target.ConfiguratorUI
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * The toolbox open over the configurator (a chooser, the recap, the settings...), or none, and
 * the point of information shown, as the configurator's [ui] keeps them.
 */
class ConfigurationToolbox(private val ui: ConfiguratorUI) {

    /** The toolbox open. */
    val currentType: ConfiguratorUI.Toolbox
        get() = ui.currentToolbox()

    /** The point of information shown, or null. */
    val pointOfInformation: PointOfInformation?
        get() = ui.currentPoii()

    /** Why the toolbox is locked (a screenshot being taken...); empty when it is free. */
    val lockReasons: MutableSet<String> = LinkedHashSet()

    /** Whether a reason locks the toolbox. */
    val isLocked: Boolean
        get() = lockReasons.isNotEmpty()

    /** Applies the lock: a locked toolbox closes the one open. */
    fun refresh() {
        if (isLocked) close()
    }

    /** Closes the toolbox open; false when none was. */
    fun close(): Boolean {
        if (currentType == ConfiguratorUI.Toolbox.NO_TOOLBOX) return false
        ui.displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
        return true
    }

    /** Shows the point of information [poi], or none when null. */
    fun selectPointOfInformation(poi: PointOfInformation?) {
        ui.onPointOfInformationSelected(poi)
    }

    /** The toolboxes offered again once the toolbox open closes, as the last selection's change marked them. */
    var highlighted: List<ConfiguratorUI.Toolbox> = emptyList()
        private set

    /** Whether [configuration] was changed by the user: it wears accessories or shades. */
    fun isModified(configuration: Configuration?): Boolean =
        configuration != null && (configuration.accessories().isNotEmpty() || configuration.shades().isNotEmpty())

    /** The selection changed: [toHighlight] are the toolboxes to offer again. */
    @Suppress("UNUSED_PARAMETER")
    fun update(refreshBanner: Boolean, refreshButtons: Boolean, vararg toHighlight: ConfiguratorUI.Toolbox) {
        highlighted = toHighlight.toList()
    }

    /** Shows the help of the toolbox open: the toolboxes have none yet. */
    fun showHelp() = Unit
}
