package com.talrerel.osmose.core.controller.listeners

import app.project.state.ProjectState
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import java.io.File

/** Told of the steps of the project's creation, saving and sending. */
interface ConfiguratorProjectListener {

    /** The project is ready to be finalized for [source], with its [photo]. */
    fun onProjectReadyToFinalize(photo: File?, source: Inputs)

    /** [stateToSend] is to be sent for [source] without showing the recap. */
    fun prepareStateForSendWithoutRecap(stateToSend: ProjectState, source: Inputs)

    /** Asks the user to name the project to create. */
    fun showProjectCreationDialog()

    /** Shows the project's menu. */
    fun showProjectMenu()

    /** Hides the project's menu. */
    fun hideProjectMenu()
}
