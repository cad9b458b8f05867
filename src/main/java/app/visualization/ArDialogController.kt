package app.visualization

import android.content.Context
import android.view.ViewGroup
import app.configurator.parts.DialogManager.DialogType
import com.talrerel.common.android.settings.LocalSettings

/**
 * The configurator's dialogs on one screen: whether they may show ([isBound], between the screen's
 * start and pause), the overlay the AR help is shown in, and the tag of each dialog.
 */
class ArDialogController {

    /** Whether dialogs may show: the screen is started and not paused. */
    @Volatile
    var isBound = false

    /** The overlay of the screen that the AR help is shown in. */
    val overlayBinding = OverlayBinding()

    /**
     * The dialog shown for [type]: the loading dialog with the AR help becomes the plain loading
     * dialog once ARCore is known to be available.
     */
    fun dialogTypeFor(context: Context, type: DialogType): DialogType =
        if (type == DialogType.LOADING_WITH_AR_HELP && LocalSettings.getBoolean(context, "IS_AR_CORE_AVAILABLE")) DialogType.LOADING
        else type

    /** The tag of the dialog of [type] among the screen's fragments. */
    fun tagFor(type: DialogType): String = "WaitingDialogTag" + type.name

    /** The overlay of a screen, attached while the screen is started. */
    class OverlayBinding {
        /** The overlay's container, or null when none is attached. */
        var container: ViewGroup? = null

        /** Whether the overlay is attached. */
        var isAttached = false
            private set

        /** Attaches the overlay to [container]. */
        fun attach() {
            isAttached = container != null
        }

        /** Detaches the overlay from its container. */
        fun detach() {
            isAttached = false
            container = null
        }
    }
}
