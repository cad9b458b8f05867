/*
 * Shows a furniture transform error, formatted with ErrorMessage.fromTransformError, in the
 * binding's error display.
 */
package app.configuration.chooser

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ErrorReportConsumer(
    val outer: FurnitureTransformBinding
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val formatted = ErrorMessage.fromTransformError(throwable)
        outer.errorDisplay.show(formatted.message)
    }
}
