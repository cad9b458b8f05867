package app.chooser.controller

import app.analytics.events.ControllerApp

/**
 * What [ShowProjectsRunnable] goes to the projects through: its [parent]'s owner, which keeps the
 * request to show the projects and the way there.
 */
internal class ChooserHolder(val parent: Parent) {

    /** The holder's parent, held by its [owner]. */
    class Parent(val owner: Owner)

    /** Keeps the request to show the projects until it is served, and goes there through [app]. */
    class Owner(private val app: ControllerApp) {
        /** The request to show the projects that waits to be served, or null. */
        var pendingProjectsRequest: Any? = null

        /** What goes to a destination. */
        fun navigator(): ControllerApp = app
    }
}
