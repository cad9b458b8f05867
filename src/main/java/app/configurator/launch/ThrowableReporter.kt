package app.configurator.launch

import app.item.factory.DataLayer
import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a throwable to the application error handler.
 */
internal object ThrowableReporter : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val errorTracker = DataLayer.AppContext.catalogErrorHandler()
        // Same mapping as ErrorReporter: only the message of the ErrorMessage is reported.
        val task = ErrorMessage.fromThrowable(throwable)
        errorTracker.handle(task.message)
    }
}
