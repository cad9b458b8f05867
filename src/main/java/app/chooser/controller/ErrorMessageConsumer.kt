/*
 * Consumer that turns each received Throwable into an ErrorMessage, replaces its text with the
 * generic error string, then shows it through the activity host.
 */
package app.chooser.controller

import core.errors.ErrorMessage
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorMessageConsumer<T : Any>(
    private val owner: ArPresenter
) : Consumer<T> {

    override fun accept(value: T) {
        val host = owner.host.activityHost
        // Non-Throwable values fail this cast.
        val throwable: Throwable = value as Throwable
        val message: ErrorMessage = ErrorMessage.fromThrowable(throwable)
        message.setText(AppHelpers.getString(owner.host, R.string.error_generic))
        host.showError(message.message)
    }
}
