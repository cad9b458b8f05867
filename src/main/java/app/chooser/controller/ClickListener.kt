/*
 * Opens a dialog on click, but only while the settings controller is ready and its activity can
 * show dialogs. The controller's onDialogConfirmed runs when the dialog's listener fires.
 */
package app.chooser.controller

import android.content.DialogInterface
import android.view.View
import com.talrerel.osmose.android.util.AppHelpers

internal class ClickListener(private val controller: SettingsControllerImpl) : View.OnClickListener {

    override fun onClick(v: View) {
        if (controller.ready && controller.baseActivity.canShowDialogs()) {
            AppHelpers.showDialog(
                    v.context,
                    controller.baseActivity.supportFragmentManager,
                    { _: DialogInterface, _: Int -> controller.onDialogConfirmed() },
                    false
            )
        }
    }
}
