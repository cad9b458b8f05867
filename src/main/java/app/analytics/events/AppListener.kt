package app.analytics.events

import core.errors.ErrorMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the application's background work tells the screens: that what a destination shows has
 * changed, and the errors to report.
 */
class AppListener {

    private val observers = CopyOnWriteArrayList<(ControllerApp.Destination) -> Unit>()

    /** Has [observer] told of each refresh, until [removeObserver]. */
    fun addObserver(observer: (ControllerApp.Destination) -> Unit) {
        observers.add(observer)
    }

    /** Stops telling [observer] of the refreshes. */
    fun removeObserver(observer: (ControllerApp.Destination) -> Unit) {
        observers.remove(observer)
    }

    /** Tells the screens that what [destination] shows has changed, so they show it again. */
    fun refresh(destination: ControllerApp.Destination) {
        for (observer in observers) {
            observer(destination)
        }
    }

    /** Reports an error through [reporter]. */
    fun reportError(reporter: ErrorMessage.Reporter) {
        reporter.report()
    }
}
