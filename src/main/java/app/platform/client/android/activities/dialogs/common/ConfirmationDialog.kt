package app.platform.client.android.activities.dialogs.common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A dialog asking the user to confirm an action: a title, a message, a confirm button and a
 * cancel button. The confirmation goes to the [ConfirmationListener] given, with the dialog's tag,
 * so that one listener can tell its dialogs apart.
 */
class ConfirmationDialog : DialogFragment() {

    private var listener: ConfirmationListener? = null

    /** Sets who is told when the user confirms. */
    fun setListener(listener: ConfirmationListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(TITLE_KEY))
            .setMessage(arguments.getString(MESSAGE_KEY))
            .setPositiveButton(arguments.getString(CONFIRM_KEY)) { _, _ -> listener?.onConfirmed(tag) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    /** Told when the user confirms a [ConfirmationDialog]. */
    fun interface ConfirmationListener {
        /**
         * The user confirmed the dialog shown under [dialogTag].
         */
        fun onConfirmed(dialogTag: String?)
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val MESSAGE_KEY = "message"
        private const val CONFIRM_KEY = "confirm"

        /**
         * A dialog titled [title], showing [message], whose confirm button reads [confirmText];
         * back presses and outside touches close it when [cancelable].
         */
        @JvmStatic
        fun newInstance(cancelable: Boolean, title: String, message: String, confirmText: String): ConfirmationDialog =
            ConfirmationDialog().apply {
                isCancelable = cancelable
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(MESSAGE_KEY, message)
                    putString(CONFIRM_KEY, confirmText)
                }
            }
    }
}
