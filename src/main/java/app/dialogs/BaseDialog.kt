package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.configurator.launch.SubscriptionHelper
import java.io.Serializable

/**
 * Base of the app's dialogs: an alert dialog titled and labelled from its arguments ("TitleKey",
 * "PositiveTextKey", "NegativeTextKey"; "DialogKey" tells dialogs apart), whose content a
 * subclass sets in [configureDialog]. The positive button closes the dialog only when
 * [onPositiveButtonClicked] accepts (for a form: its fields are valid); the negative button, when
 * it has a text, closes it. The [listener] and the cancel listener are told of the buttons and of
 * a cancel.
 */
abstract class BaseDialog : DialogFragment() {

    /** The dialog's subscriptions, disposed with its view. */
    protected val subscriptionHelper = SubscriptionHelper()

    /** Told of the dialog's buttons and cancel; dropped by [clearListeners]. */
    var listener: DialogListener? = null
        private set

    private var cancelListener: ((DialogInterface, Int) -> Unit)? = null

    /** The key the dialog was made with (the "DialogKey" argument), told with its results. */
    val dialogKey: Serializable?
        get() = arguments?.getSerializable(DIALOG_KEY)

    /** The key the dialog was made with (see [dialogKey]). */
    fun dialogKey(): Serializable? = dialogKey

    /** Makes [listener] the one told of the dialog's buttons and cancel. */
    fun setListener(listener: DialogListener?): BaseDialog {
        this.listener = listener
        return this
    }

    /** Sets what is told when the dialog is closed by its negative button. */
    fun setCancelListener(listener: ((DialogInterface, Int) -> Unit)?) {
        cancelListener = listener
    }

    /** Sets the content of the dialog on [builder]. */
    abstract fun configureDialog(builder: AlertDialog.Builder)

    /** Checks the fields of a form and hands on their values; true when the dialog may close. */
    open fun checkAndSaveFields(): Boolean = true

    /** The positive button was tapped; true closes the dialog. Checks the fields by default. */
    open fun onPositiveButtonClicked(): Boolean = checkAndSaveFields()

    /** Lets go of the listeners, when the dialog is destroyed. */
    open fun clearListeners() {
        listener = null
        cancelListener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments ?: Bundle()
        val builder = AlertDialog.Builder(requireContext())
        arguments.getString(TITLE_KEY)?.let { builder.setTitle(it) }
        configureDialog(builder)
        val positiveText = arguments.getString(POSITIVE_TEXT_KEY)
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null)
        }
        // Without a text of its own, a dialog with a cancel listener gets the platform's cancel.
        (arguments.getString(NEGATIVE_TEXT_KEY) ?: cancelListener?.let { getString(android.R.string.cancel) })?.let { negativeText ->
            builder.setNegativeButton(negativeText) { dialog, which ->
                cancelListener?.invoke(dialog, which)
                listener?.onNegativeClicked(this)
            }
        }
        val dialog = builder.create()
        // The window remembers its dialog, so that a view of it finds the dialog (see [of]).
        dialog.window?.decorView?.tag = this
        dialog.setOnShowListener {
            // Set once shown, so that the button is there and a refused tap leaves the dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                if (onPositiveButtonClicked()) {
                    listener?.onPositiveClicked(this)
                    dismiss()
                }
            }
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled(this)
    }

    override fun onDestroyView() {
        subscriptionHelper.unsubscribeAll()
        super.onDestroyView()
    }

    override fun onDestroy() {
        clearListeners()
        super.onDestroy()
    }

    /** Told of a dialog's buttons and cancel. Each does nothing by default. */
    interface DialogListener {
        /** The positive button of [dialog] was tapped and accepted. */
        fun onPositiveClicked(dialog: BaseDialog) = Unit

        /** The negative button of [dialog] was tapped. */
        fun onNegativeClicked(dialog: BaseDialog) = Unit

        /** [dialog] was cancelled (back, outside touch). */
        fun onCancelled(dialog: BaseDialog) = Unit
    }

    companion object {
        /** The argument of the dialog's key. */
        const val DIALOG_KEY = "DialogKey"

        /** The argument of the dialog's title. */
        const val TITLE_KEY = "TitleKey"

        /** The argument of the positive button's text; no positive button without it. */
        const val POSITIVE_TEXT_KEY = "PositiveTextKey"

        /** The argument of the negative button's text; no negative button without it. */
        const val NEGATIVE_TEXT_KEY = "NegativeTextKey"

        /** The dialog whose window shows [view], or null when no BaseDialog shows it. */
        @JvmStatic
        fun of(view: View): BaseDialog? = view.rootView.tag as? BaseDialog
    }
}
