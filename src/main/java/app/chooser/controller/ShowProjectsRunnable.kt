/*
 * An Rx action that clears the owner's pending projects request and then navigates to the projects
 * destination.
 */
package app.chooser.controller

import app.analytics.events.ControllerApp

internal class ShowProjectsRunnable(private val target: ChooserHolder) : io.reactivex.rxjava3.functions.Action {
    override fun run() {
        val owner = target.parent.owner
        owner.pendingProjectsRequest = null
        owner.navigator().navigate(ControllerApp.Destination.PROJECTS)
    }
}
