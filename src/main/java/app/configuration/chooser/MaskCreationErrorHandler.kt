/*
 * Wraps any failure in a DisplayableException carrying the model's mask-creation error text. It
 * then maps the exception and shows its message through the mask creation's catalog error handler.
 */
package app.configuration.chooser

import app.error.WrappedException as DisplayableException
import core.errors.ErrorMessage
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

internal class MaskCreationErrorHandler(private val maskCreation: MaskCreation) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        maskCreation.catalogErrorHandler.show(ErrorMessage.mapper.map(DisplayableException(Model.instance().text(Strings.ERROR_MASK_CREATION), th)).message)
    }
}
