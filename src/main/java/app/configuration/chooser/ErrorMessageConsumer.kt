/*
 * Shows an error from the part selection stream, formatted with ErrorMessage.fromThrowable, in the
 * binding's error display.
 */
package app.configuration.chooser

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ErrorMessageConsumer(
    val outer: PartSelectionBinding
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val formatted = ErrorMessage.fromThrowable(throwable)
        outer.errorDisplay.show(formatted.message)
    }
}
