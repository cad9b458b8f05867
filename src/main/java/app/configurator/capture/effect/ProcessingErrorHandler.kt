/*
 * Handles a failed native processing run by showing a generic error message on the display and
 * hiding the task's progress dialog.
 */
package app.configurator.capture.effect

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Consumer

internal class ProcessingErrorHandler<T : Any>(private val task: NativeProcessingTask) : Consumer<T> {
    @Suppress("unchecked_cast")
    override fun accept(errorCause: T) {
        // The cast holds where NativeProcessingTask uses this handler, since T is Throwable there.
        val throwable: Throwable = errorCause as Throwable
        AppContextHolder.AnalyticsTracker.display().show(
            ErrorMessage(
                Model.instance().text(Strings.ERROR_GENERIC),
                throwable
            ).message
        )

        // The dialog is hidden here as it is on success.
        task.editor.progress.hide()
    }
}
