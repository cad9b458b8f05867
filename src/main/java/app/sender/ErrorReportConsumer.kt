/*
 * Maps each thrown error to an ErrorMessage and passes its error to the screen's errorHandler.
 */
package app.sender

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ErrorReportConsumer(val screen: ProjectFormScreen) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        screen.errorHandler.handle(ErrorMessage.mapper.map(throwable).error)
    }
}
