package app.sender

import core.errors.ErrorMessage
import n1.b.a.e.f

class ErrorReportConsumer(val screen: ProjectFormScreen) : f<Throwable> {
    override fun accept(throwable: Throwable) {
        // The throwable is mapped to an ErrorMessage so the screen's handler receives its error.
        screen.errorHandler.handle(ErrorMessage.mapper.map(throwable).error)
    }
}
