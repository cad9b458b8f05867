package app.ui.switchmap

import app.dialogs.ProcessingDialog
import java.io.Serializable

/**
 * Told of the steps of a [ProcessingDialog]'s processing: the dialog of key [Serializable] runs the
 * processing of its identifier, which the listener does and reports back to the dialog.
 */
interface ProcessingCallback : ProcessingDialog.ProcessingDialogListener {

    /** The processing [processingId] of the dialog [dialogKey] is to start. */
    fun onProcessingStarted(dialogKey: Serializable, processingId: String?)

    /** The processing [processingId] of the dialog [dialogKey] was interrupted: the dialog paused. */
    fun onProcessingPaused(dialogKey: Serializable, processingId: String?)

    /** The user validated the result [resultValue] of the dialog [dialogKey]'s processing. */
    fun onResultsValidated(dialogKey: Serializable, resultValue: String)
}
