package app.configurator.launch

import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.reporting.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a throwable to the application error handler.
 */
internal object ThrowableReporter : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val errorTracker = AppContextHolder.errorHandler()
        // Same mapping as ErrorReporter: only the dataLayers of the ErrorMessage are reported.
        val task = ErrorMessage.map(throwable)
        errorTracker.report(task.dataLayers)
    }
}
