/*
 * Ends a show. It refreshes the projects first, then loads the task's project into the
 * configurator, but only while that configurator is active.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import io.reactivex.rxjava3.functions.Action

class ProjectShowRunnable(val owner: ProjectActionsImpl.ShowProject) : Action {

    override fun run() {
        AppContextHolder.AnalyticsTracker.listener().refresh(Destination.PROJECTS)
        val task = owner
        val configurator = task.controller.configurator
        if (configurator.isActive) {
            configurator.state.load(task.project)
        }
    }
}
