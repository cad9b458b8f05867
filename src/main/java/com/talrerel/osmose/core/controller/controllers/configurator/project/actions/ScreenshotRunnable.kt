package com.talrerel.osmose.core.controller.controllers.configurator.project.actions

import app.project.actions.ProjectActions

/** The running script's screenshot was saved: the script goes on to its next step. */
class ScreenshotRunnable(private val projectActions: ProjectActions) : Runnable {
    override fun run() {
        projectActions.runningScript?.next()
    }
}
