package app.chooser.ui.visualization

import app.dialogs.BaseDialog
import core.tools.interfaces.Action0

/**
 * Runs [cancelAction] when a dialog is cancelled or declined (its negative button); the dialog's
 * other taps go on to [next], the listener the dialog had before, if any.
 */
class CancelListener(
    private val cancelAction: Action0,
    private val next: BaseDialog.DialogListener? = null,
) : BaseDialog.DialogListener {

    override fun onPositiveClicked(dialog: BaseDialog) {
        next?.onPositiveClicked(dialog)
    }

    override fun onNegativeClicked(dialog: BaseDialog) {
        next?.onNegativeClicked(dialog)
        cancelAction.call()
    }

    override fun onCancelled(dialog: BaseDialog) {
        next?.onCancelled(dialog)
        cancelAction.call()
    }
}
