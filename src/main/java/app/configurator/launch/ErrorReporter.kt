package app.configurator.launch

import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.reporting.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a throwable to the application error handler.
 */
internal object ErrorReporter : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        val errorTracker = AppContextHolder.errorHandler()
        // The throwable is mapped to an ErrorMessage, and only its dataLayers are reported.
        val task = ErrorMessage.map(throwable)
        errorTracker.report(task.dataLayers)
    }
}
