package com.talrerel.osmose.core.controller.controllers.project

import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import java.io.File
import java.util.Date

/** The project shown in the configurator, as its screenshots change it. */
class ProjectControllerImpl {

    /**
     * Adds the screenshot [file], taken from [originInput], to the captures of the project shown;
     * the album then lists it.
     */
    fun addScreenshot(file: File, originInput: ConfiguratorInputsListener.Inputs) {
        val configurator = ConfiguratorControllerImpl.instance
        val capture = UserCapture(0L, Date())
        capture.photo = file.absolutePath
        capture.originalPhoto = file.absolutePath
        configurator.state.projectState.project.environment().userCaptures().add(listOf(capture))
        configurator.onAlbumChanged()
    }

    /** Removes the screenshot [file] from the captures of the project shown; the album then leaves it out. */
    fun removeScreenshot(file: File) {
        val configurator = ConfiguratorControllerImpl.instance
        val captures = configurator.state.projectState.project.environment().userCaptures()
        val kept = captures.all().filter { it.photo != file.absolutePath }
        captures.clear()
        captures.add(kept)
        configurator.onAlbumChanged()
    }

    companion object {
        /** The controller of the project shown. */
        @JvmStatic
        val instance = ProjectControllerImpl()
    }
}
