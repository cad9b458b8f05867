package app.sender

import android.content.Context
import android.widget.EditText
import app.sender.ProjectFormHelper.InputType
import com.talrerel.osmose.core.controller.error.ErrorBuilder.TalrerelError
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A project form as its tag suggestions see it: the [project] it shows (or null), its input
 * views by type, and where the errors of the suggestions go.
 */
open class ProjectFormScreen(
    /** The form's context, for the suggestion lists. */
    val context: Context,
    /** The project the form shows, or null. */
    val project: Project?,
    /** The form's input views, by type. */
    val inputViews: Map<InputType, EditText>,
    /** Handles the errors of the suggestions. */
    val errorHandler: ErrorHandler,
) {
    /** Handles an error of the form. */
    fun interface ErrorHandler {
        /** Handles [error]. */
        fun handle(error: TalrerelError)
    }
}
