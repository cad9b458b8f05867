/*
 * Ends a copy. It loads the task's target into the configurator, then resets the changes so that
 * the loaded copy counts as saved, then refreshes the projects.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import io.reactivex.rxjava3.functions.Action

class ProjectCopyRunnable(val owner: ProjectActionsImpl.CopyProject) : Action {

    override fun run() {
        val task = owner
        task.controller.configurator.state.load(task.target)
        owner.controller.configurator.changes.reset()
        AppContextHolder.AnalyticsTracker.listener().refresh(Destination.PROJECTS)
    }
}
