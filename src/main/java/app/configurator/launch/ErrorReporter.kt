package app.configurator.launch

import app.item.factory.DataLayer
import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a throwable to the application error handler.
 */
internal object ErrorReporter : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        val errorTracker = DataLayer.AppContext.catalogErrorHandler()
        // The throwable is mapped to an ErrorMessage, and only its message is reported.
        val task = ErrorMessage.fromThrowable(throwable)
        errorTracker.handle(task.message)
    }
}
