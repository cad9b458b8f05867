package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.configurator.launch.SubscriptionHelper

/**
 * A dialog of the app: an alert dialog titled by the "TitleKey" argument, whose content the
 * subclass gives in [configureDialog], with a positive button labelled by "PositiveTextKey" when
 * given. The positive button closes the dialog only when [onPositiveButtonClicked] agrees.
 */
abstract class BaseDialog : DialogFragment() {

    /** The dialog's subscriptions, disposed with its view. */
    protected val subscriptionHelper = SubscriptionHelper()

    /** Gives the dialog its content. */
    abstract fun configureDialog(builder: AlertDialog.Builder)

    /** The positive button was clicked; returns whether the dialog closes. */
    open fun onPositiveButtonClicked(): Boolean = checkAndSaveFields()

    /** Checks the fields of the dialog and keeps their values; returns whether they are valid. */
    open fun checkAndSaveFields(): Boolean = true

    /** Forgets the listeners of the dialog. */
    open fun clearListeners() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        val builder = AlertDialog.Builder(requireContext())
        arguments?.getString(TITLE_KEY)?.let { builder.setTitle(it) }
        configureDialog(builder)
        arguments?.getString(POSITIVE_TEXT_KEY)?.let { builder.setPositiveButton(it, null) }
        val dialog = builder.create()
        dialog.setOnShowListener {
            // Set once shown, so that the button does not close the dialog by itself.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                if (onPositiveButtonClicked()) {
                    dismiss()
                }
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        subscriptionHelper.unsubscribeAll()
        super.onDestroyView()
    }

    override fun onDestroy() {
        clearListeners()
        super.onDestroy()
    }

    private companion object {
        const val TITLE_KEY = "TitleKey"
        const val POSITIVE_TEXT_KEY = "PositiveTextKey"
    }
}
