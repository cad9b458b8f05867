package app.chooser.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.dialogs.BaseDialog

/**
 * A dialog asking to confirm what its message tells: its positive button confirms, its negative
 * button declines; [newInstance]'s destructive flag marks a confirmation that destroys something.
 */
class ConfirmDialog : BaseDialog() {

    override fun configureDialog(builder: AlertDialog.Builder) {
        builder.setMessage(requireArguments().getString(MESSAGE_KEY))
    }

    companion object {
        private const val MESSAGE_KEY = "MessageKey"
        private const val DESTRUCTIVE_KEY = "DestructiveModeKey"

        /** A dialog titled [title] asking [message], with the buttons [positive] and [negative]. */
        @JvmStatic
        fun newInstance(destructive: Boolean, title: String, message: String, positive: String, negative: String): ConfirmDialog =
            ConfirmDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(DESTRUCTIVE_KEY, destructive)
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(POSITIVE_TEXT_KEY, positive)
                    putString(NEGATIVE_TEXT_KEY, negative)
                }
            }
    }
}
