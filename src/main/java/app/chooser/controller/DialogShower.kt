/*
 * Builds and shows the dialog for one DialogType when invoked, as an event that
 * VisualizationControllerImpl.showDialog queues to run one at a time on the main thread. It reads
 * the controller's dialogs binding, activity and fragment manager only when it runs. So it does
 * nothing while the binding is off, which is from onPause until the next onStart. The AR help
 * variant is posted to the overlay container. Every other type maps to a waiting, message, confirm
 * or rating dialog, gets its cancelable flag and listeners, and is shown under a tag built from
 * the type's name.
 */
package app.chooser.controller

import app.dialogs.BaseDialog
import app.chooser.ui.dialogs.ConfirmDialog
import app.chooser.ui.dialogs.MessageDialog
import app.dialogs.RatingDialog
import app.dialogs.WaitingDialog
import app.chooser.ui.visualization.ActionWrapper
import app.chooser.ui.visualization.ArHelpRunnable
import app.chooser.ui.visualization.CancelListener
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.common.android.settings.LocalSettings
import app.configurator.parts.DialogManager.DialogType
import core.tools.interfaces.Action0
import unnamed.DialogCallbacks
import unnamed.ProjectSaveCallback

internal class DialogShower(
    private val controller: VisualizationControllerImpl,
    private val dialogType: DialogType,
    private val onCancel: Action0?
) : () -> Unit {

    override fun invoke() {
        val dialogs = controller.dialogs
        val context = controller.baseActivity
        val supportFragmentManager = controller.baseActivity.supportFragmentManager
        // These are local copies because the type may be downgraded and the cancel action wrapped.
        // The fields stay unchanged, so a second invoke starts again from the original request.
        var type = dialogType
        var cancelAction = onCancel
        if (dialogs.isBound) {
            // When the stored AR-core flag is true, the AR help variant becomes plain LOADING.
            // Example: LOADING_WITH_AR_HELP with the flag true takes the LOADING branch and shows
            // a non-cancelable waiting dialog tagged "WaitingDialogTagLOADING".
            if (type == DialogType.LOADING_WITH_AR_HELP && LocalSettings.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
                type = DialogType.LOADING
            }
            if (type == DialogType.LOADING_WITH_AR_HELP) {
                // The AR help is posted on the overlay container instead of a dialog.
                val container = dialogs.overlayBinding.container!!
                // Posting defers ArHelpRunnable to a later pass of the main looper, after this
                // event has returned.
                container.post(ArHelpRunnable(dialogs, context))
            } else {
                // The defaults are cancelable and no button. Each branch below assigns dialog
                // exactly once and may change these flags.
                var cancelable = true
                var hasButton = false
                val dialog: BaseDialog
                // Any type without a branch throws IllegalArgumentException. LOADING_WITH_AR_HELP
                // never reaches this when, because it takes the overlay path above.
                when (type) {
                    DialogType.CAPTURE -> {
                        // Every waiting dialog (capture, loading, processing, saving, screenshot,
                        // white page photo) is made non-cancelable, so neither back nor a tap
                        // outside can dismiss it.
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.screen_shot),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    DialogType.LOADING -> {
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.loading),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    DialogType.MAXIMUM_CONFIG_REACHED -> {
                        dialog = MessageDialog.newInstance(
                            AppHelpers.getString(context, R.string.warning),
                            AppHelpers.getString(context, R.string.sentence_furniture_limit),
                            AppHelpers.getString(context, android.R.string.ok)
                        )
                        // This listener is set here, before the CancelListener step below, so that
                        // it is passed on as dialog.listener rather than lost.
                        dialog.setListener(DialogCallbacks.maxConfigReached)
                        hasButton = true
                    }
                    DialogType.PRICE_DETAILS -> {
                        dialog = MessageDialog.newInstance(
                            AppHelpers.getString(context, R.string.price),
                            AppHelpers.getString(context, R.string.sentence_price_info),
                            AppHelpers.getString(context, android.R.string.ok)
                        )
                        // No listener is set here, but because hasButton is true this dialog still
                        // gets a CancelListener below.
                        hasButton = true
                    }
                    DialogType.PROCESSING -> {
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.processing),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    DialogType.PROCESSING_CANCELABLE -> {
                        val title = AppHelpers.getString(context, R.string.processing)
                        val message = AppHelpers.getString(context, R.string.please_wait)
                        // The factory receives true, yet the dialog's isCancelable is still set to
                        // false further down, the same as the other waiting dialogs.
                        dialog = WaitingDialog.newInstanceWithCancelable(title, message, true)
                        cancelable = false
                    }
                    DialogType.PROJECT_NEEDS_CREATION -> {
                        val confirmDialog = ConfirmDialog.newInstance(
                            false,
                            AppHelpers.getString(context, R.string.project),
                            AppHelpers.getString(context, R.string.sentence_project_needs_creation),
                            AppHelpers.getString(context, R.string.save),
                            AppHelpers.getString(context, R.string.close)
                        )
                        // The two project confirm dialogs differ only in their message and in the
                        // first argument to ProjectSaveCallback: 0 here and 1 for saving.
                        confirmDialog.setListener(ProjectSaveCallback(0, context))
                        dialog = confirmDialog
                        hasButton = true
                    }
                    DialogType.PROJECT_NEEDS_SAVING -> {
                        val confirmDialog = ConfirmDialog.newInstance(
                            false,
                            AppHelpers.getString(context, R.string.project),
                            AppHelpers.getString(context, R.string.sentence_project_needs_saving),
                            AppHelpers.getString(context, R.string.save),
                            AppHelpers.getString(context, R.string.close)
                        )
                        confirmDialog.setListener(ProjectSaveCallback(1, context))
                        dialog = confirmDialog
                        hasButton = true
                    }
                    DialogType.PROJECT_SAVED -> {
                        dialog = MessageDialog.newInstance(
                            AppHelpers.getString(context, R.string.project),
                            AppHelpers.getString(context, R.string.sentence_success_saved),
                            AppHelpers.getString(context, android.R.string.ok)
                        )
                        dialog.setListener(DialogCallbacks.projectSaved)
                        hasButton = true
                    }
                    DialogType.RATING -> {
                        // Among the dialogs that are not waiting dialogs, rating is the only one
                        // made non-cancelable.
                        dialog = RatingDialog.newInstance()
                        cancelable = false
                    }
                    DialogType.SAVING -> {
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.saving),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    DialogType.SCREENSHOT -> {
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.saving_picture),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    DialogType.WHITE_PAGE_PHOTO -> {
                        dialog = WaitingDialog.newInstance(
                            AppHelpers.getString(context, R.string.saving_picture),
                            AppHelpers.getString(context, R.string.please_wait)
                        )
                        cancelable = false
                    }
                    else -> throw IllegalArgumentException("Unsupported dialog type : $type")
                }
                // This single assignment after the when covers every branch; message and confirm
                // dialogs keep the default of true.
                dialog.isCancelable = cancelable
                if (hasButton) {
                    // For dialogs with a button, the wrapper is non-null even when onCancel is
                    // null. So they always get a CancelListener, which hands the dialog's other
                    // taps on to any listener chosen above.
                    cancelAction = ActionWrapper(cancelAction)
                }
                // Waiting and rating dialogs get a CancelListener only when the caller passed
                // onCancel; otherwise they keep the listener they were created with.
                if (cancelAction != null) {
                    // CancelListener wraps whatever listener the dialog already has, so this must
                    // come after every setListener call in the when.
                    dialog.setListener(CancelListener(cancelAction, dialog.listener))
                }
                // The tag is unique per type and applies to every dialog kind, not only waiting
                // ones: SAVING gives "WaitingDialogTagSAVING".
                dialog.show(supportFragmentManager, "WaitingDialogTag" + type.name)
                // This runs the show transaction now instead of later, so the dialog is in the
                // fragment manager before the next queued event runs.
                supportFragmentManager.executePendingTransactions()
            }
        }
    }
}
