package app.configuration.chooser

import app.configurator.parts.DialogManager

/** The processing dialog of [dialogs], shown while a photo tool works on a picture. */
class ProcessingProgress(private val dialogs: DialogManager) {
    @Volatile
    private var showing = false

    /** Whether the processing dialog is shown. */
    fun isShowing(): Boolean = showing

    /** Shows the processing dialog, which the user may cancel when [autocancel]. */
    fun show(autocancel: Boolean) {
        showing = true
        dialogs.displayProcessingDialog(autocancel)
    }

    /** Hides the processing dialog. */
    fun hide() {
        showing = false
        dialogs.closeDialog(DialogManager.DialogType.PROCESSING)
        dialogs.closeDialog(DialogManager.DialogType.PROCESSING_CANCELABLE)
    }
}
