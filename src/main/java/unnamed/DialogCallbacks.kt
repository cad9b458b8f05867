package unnamed

import app.configurator.parts.DialogManager
import app.dialogs.BaseDialog
import com.talrerel.osmose.core.controller.app.Controllers

/**
 * The listeners of the configurator's message dialogs: once the user closes one, the configurator
 * no longer counts it as shown.
 */
object DialogCallbacks {

    /** The listener of the "furniture limit reached" message. */
    @JvmField
    val maxConfigReached: BaseDialog.DialogListener = Closing(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED)

    /** The listener of the "project saved" message. */
    @JvmField
    val projectSaved: BaseDialog.DialogListener = Closing(DialogManager.DialogType.PROJECT_SAVED)

    /** Takes the dialog of [type] off the configurator's dialogs when it closes. */
    private class Closing(private val type: DialogManager.DialogType) : BaseDialog.DialogListener {
        override fun onPositiveClicked(dialog: BaseDialog) = Controllers.configurator().dialogs.removeDialog(type)

        override fun onCancelled(dialog: BaseDialog) = Controllers.configurator().dialogs.removeDialog(type)
    }
}
