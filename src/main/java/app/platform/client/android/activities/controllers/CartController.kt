package app.platform.client.android.activities.controllers

import androidx.fragment.app.FragmentActivity
import app.platform.client.android.activities.dialogs.common.ConfirmationDialog
import app.settings.BaseController

/** The controller of the cart screen: answers its dialogs. */
interface CartController : BaseController {

    /** The activity the controller is bound to. */
    fun activity(): FragmentActivity

    /** Told when the user confirms one of the dialogs of [DialogType], shown under its tag. */
    val confirmationListener: ConfirmationDialog.ConfirmationListener

    /** The dialogs the controller answers. */
    enum class DialogType {
        /** Empties the cart. */
        DELETE_ALL,
        ;

        /** The tag the dialog is shown under, for [controller]. */
        fun tag(controller: CartController): String = "${controller.javaClass.name}:$name"
    }
}
