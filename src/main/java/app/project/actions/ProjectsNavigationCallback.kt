/*
 * Ends a delete. It refreshes the projects first, then hands the deleted project to the task's
 * callback when one is set.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import io.reactivex.rxjava3.functions.Action

class ProjectsNavigationCallback(val owner: ProjectActionsImpl.DeleteProject) : Action {

    override fun run() {
        AppContextHolder.AnalyticsTracker.listener().refresh(Destination.PROJECTS)
        val callback = owner.callback
        callback?.call(owner.project)
    }
}
