package app.chooser.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.dialogs.BaseDialog

/** A dialog telling a message, with one button that closes it. */
class MessageDialog : BaseDialog() {

    override fun configureDialog(builder: AlertDialog.Builder) {
        builder.setMessage(requireArguments().getString(MESSAGE_KEY))
    }

    companion object {
        private const val MESSAGE_KEY = "MessageKey"

        /** A dialog titled [title], telling [message], closed by its button [button]. */
        @JvmStatic
        fun newInstance(title: String, message: String, button: String): MessageDialog =
            MessageDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, button)
                    putString(NEGATIVE_TEXT_KEY, null)
                }
            }
    }
}
