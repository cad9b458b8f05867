/*
 * Forwards a throwable's extracted error message to the wrapper's error handler.
 */
package app.configuration.chooser

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ErrorLoggingConsumer(val wrapper: CatalogErrorWrapper) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        wrapper.errorHandler.handle(ErrorMessage.fromThrowable(throwable).message)
    }
}
