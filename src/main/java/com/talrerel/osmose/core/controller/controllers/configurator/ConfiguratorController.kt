package com.talrerel.osmose.core.controller.controllers.configurator

import app.configurator.parts.DialogManager
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.controller.controllers.configurator.ui.ConfigurationToolbox
import java.io.File

/**
 * The configurator as its screen sees it: its state, dialogs, toolbox and screenshots, and the
 * listeners (the screen) it tells of its changes.
 */
interface ConfiguratorController {

    /** Whether a project is loaded in the configurator. */
    val isLoaded: Boolean

    /** The configurator's state: the project shown, the 3D mode... */
    val state: ConfiguratorContext

    /** The configurator's dialogs. */
    val dialogs: DialogManager

    /** The toolbox open over the configurator. */
    val toolbox: ConfigurationToolbox

    /** The screenshots taken. */
    val screenshots: Screenshots

    /** When the configurator was last opened, in ms since the epoch. */
    var openingTime: Long

    /** Readies the configurator for its screen, which is being made. */
    fun prepare()

    /** Tells [listener] of the configurator's changes, through the listener interfaces it implements. */
    fun addListener(listener: Any)

    /** Stops telling [listener] of the configurator's changes. */
    fun removeListener(listener: Any)

    /** The screenshots taken in the configurator. */
    interface Screenshots {
        /** The last screenshot's file, or null. */
        fun lastScreenshot(): File?
    }
}
