package com.talrerel.osmose.android.activities.fragments.dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.dialogs.BaseDialog

/** A dialog telling a piece of information, closed by its one button. */
class InformationDialog : BaseDialog() {

    override fun configureDialog(builder: AlertDialog.Builder) {
        builder.setMessage(requireArguments().getString(MESSAGE_KEY))
    }

    /** Makes the dialog closable only by its button. */
    fun notCancelable(): InformationDialog {
        isCancelable = false
        return this
    }

    /** Has [listener] told when the button closes the dialog. */
    fun setListener(listener: (DialogInterface, Int) -> Unit): InformationDialog {
        setListener(object : DialogListener {
            override fun onPositiveClicked(dialog: BaseDialog) {
                dialog.dialog?.let { listener(it, DialogInterface.BUTTON_POSITIVE) }
            }
        })
        return this
    }

    companion object {
        private const val MESSAGE_KEY = "MessageKey"

        /** A dialog titled [title] telling [message], closed by its button [button]. */
        @JvmStatic
        fun newInstance(title: String, message: String, button: String): InformationDialog =
            InformationDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, button)
                    putString(NEGATIVE_TEXT_KEY, null)
                }
            }
    }
}
