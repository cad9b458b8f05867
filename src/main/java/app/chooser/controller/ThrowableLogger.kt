package app.chooser.controller

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Maps the throwable to an error message; the result is not used.
 */
internal object ThrowableLogger : Consumer<Throwable> {
    /**
     * Receives cart loading errors; nothing is shown to the user or rethrown.
     */
    override fun accept(throwable: Throwable) {
        val errorMessageStringId = ErrorMessage.mapper.map(throwable).message
    }
}
