package com.talrerel.osmose.core.controller.controllers.configurator.ui

import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * The toolbox open over the configurator (a chooser, the recap, the settings...), or none, and
 * the point of information shown.
 */
class ConfigurationToolbox {

    /** The toolbox open. */
    var currentType: Type = Type.NO_TOOLBOX

    /** The point of information shown, or null. */
    var pointOfInformation: PointOfInformation? = null
        private set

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
        if (currentType == Type.NO_TOOLBOX) return false
        currentType = Type.NO_TOOLBOX
        return true
    }

    /** Shows the point of information [poi], or none when null. */
    fun selectPointOfInformation(poi: PointOfInformation?) {
        pointOfInformation = poi
    }

    /** Shows the help of the toolbox open: the toolboxes have none yet. */
    fun showHelp() = Unit

    /** The toolboxes, and whether each closes when the product shown changes. */
    enum class Type(val closeOnFurnitureChange: Boolean) {
        NO_TOOLBOX(false),
        CATALOG(true),
        CONFIGURATION(true),
        DATASHEET(true),
        RECAP(false),
        SETTINGS(false),
    }
}
