/*
 * Closes a dialog or overlay of a given type when invoked. It first resolves the effective type
 * through the host's dialog controller. The AR-help loading case hides an image inside the
 * overlay; every other type is looked up as a fragment by tag and dismissed.
 */
package app.chooser.controller

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.visualization.ArDialogController
import app.visualization.ViewHideRunnable
import app.dialogs.BaseDialog
import app.configurator.parts.DialogManager.DialogType
import com.talrerel.osmose.android.burov.R

internal class DialogDismissAction(
    private val host: VisualizationControllerImpl,
    private val dialogType: DialogType
) : () -> Unit {

    override fun invoke() {
        val dialogManager: ArDialogController = host.dialogs
        val activity: FragmentActivity = host.activity()

        // The branch follows the type returned by dialogTypeFor, not the constructor argument
        // itself.
        when (val type: DialogType = dialogManager.dialogTypeFor(activity, dialogType)) {
            DialogType.LOADING_WITH_AR_HELP -> {
                val container: ViewGroup? = dialogManager.overlayBinding.container
                val overlay: View? = container?.findViewById<View>(
                    R.id.fragment_visualization_help_ar_loadingimage
                )
                if (container != null && overlay != null) {
                    // Posting the hide runs it later from the overlay's message queue, not inline.
                    overlay.post(
                        ViewHideRunnable(
                            root = container,
                            imageView = overlay
                        )
                    )
                }
            }

            else -> {
                // This is null when no fragment has the tag, and throws ClassCastException if the
                // tagged fragment is not a BaseDialog.
                val dialog: BaseDialog? = activity.supportFragmentManager
                    .findFragmentByTag(dialogManager.tagFor(type)) as BaseDialog?
                if (dialog != null) {
                    // A plain dismiss is used only while resumed; otherwise the state-loss variant
                    // avoids failing once fragment state is saved.
                    if (dialog.isResumed) {
                        dialog.dismiss()
                    } else {
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }
}
