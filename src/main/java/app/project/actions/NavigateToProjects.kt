/*
 * A stateless RxJava Action that asks the analytics listener to refresh the projects destination.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import io.reactivex.rxjava3.functions.Action

object NavigateToProjects : Action {

    override fun run() {
        AppContextHolder.AnalyticsTracker.listener().refresh(Destination.PROJECTS)
    }
}
