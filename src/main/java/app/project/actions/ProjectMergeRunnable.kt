/*
 * Ends a merge. The callback gets the task's project first, and the projects are refreshed after.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import io.reactivex.rxjava3.functions.Action

class ProjectMergeRunnable(val owner: ProjectActionsImpl.MergeProject) : Action {

    override fun run() {
        val task = owner
        task.callback.call(task.project)
        AppContextHolder.AnalyticsTracker.listener().refresh(Destination.PROJECTS)
    }
}
