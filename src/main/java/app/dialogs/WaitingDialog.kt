/*
 * Shows a waiting message, with or without a cancel button. The factory methods store the title,
 * the message and the cancel flag in the arguments. onCreate copies them into fields, and
 * configureDialog uses those fields to choose and fill the layout. Pressing the cancel button does
 * not dismiss the dialog itself; it dispatches PROCESSING_STOPPED through AppContext.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.configuration.chooser.AppContext
import app.core.events.ProcessingEvent
import com.talrerel.osmose.android.burov.R

class WaitingDialog : BaseDialog() {

    private var waitingMessage: String? = null
    private var isDialogCancelable = false

    override fun configureDialog(builder: AlertDialog.Builder) {
        // Reads the fields set in onCreate, so onCreate must have run first or the plain layout
        // and a null message are used.
        val layout = if (this.isDialogCancelable) R.layout.dialog_waiting_cancelable else R.layout.dialog_waiting
        val view = LayoutInflater.from(requireActivity()).inflate(layout, null, false)

        val waitingTextView = view.findViewById<View>(R.id.dialog_waiting_message) as TextView
        waitingTextView.text = this.waitingMessage

        if (this.isDialogCancelable) {
            val buttonView = view.findViewById<View>(R.id.dialog_waiting_cancel_button)
            buttonView.setOnClickListener(WaitingDialog.CancelClickListener.instance)
        }

        builder.setView(view)
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    private class CancelClickListener private constructor() : View.OnClickListener {

        override fun onClick(cancelButton: View?) {
            AppContext.instance().dispatch(ProcessingEvent.PROCESSING_STOPPED)
        }

        companion object {
            val instance = WaitingDialog.CancelClickListener()
        }
    }

    companion object {

        private const val WAITING_MESSAGE_KEY = "WaitingMessageKey"
        private const val WAITING_CANCELABLE_KEY = "WaitingCancelableKey"

        /**
         * Dialogs made here cannot be cancelled and use the layout without a cancel button.
         */
        fun newInstance(title: String, message: String): WaitingDialog {
            return newInstanceWithCancelable(title, message, false)
        }

        fun newInstanceWithCancelable(title: String?, message: String?, shouldBeCancelable:
            Boolean): WaitingDialog {
            val dialog = WaitingDialog()

            val args = Bundle()
            args.putString("TitleKey", title)
            args.putString(WAITING_MESSAGE_KEY, message)
            args.putBoolean(WAITING_CANCELABLE_KEY, shouldBeCancelable)

            dialog.arguments = args

            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this.arguments != null) {
            this.waitingMessage = this.arguments!!.getString(WAITING_MESSAGE_KEY, null)
            this.isDialogCancelable = this.arguments!!.getBoolean(WAITING_CANCELABLE_KEY, false)
        }

        // Back presses and outside taps close the dialog only in cancelable mode; with no
        // arguments both fields keep their defaults, so the dialog is not cancelable.
        this.isCancelable = this.isDialogCancelable
    }
}
