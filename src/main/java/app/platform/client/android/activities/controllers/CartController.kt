package app.platform.client.android.activities.controllers

import androidx.fragment.app.FragmentActivity
import app.platform.client.android.activities.dialogs.common.ConfirmationDialog
import app.settings.BaseController
import app.configurator.launch.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** The controller of the cart screen: answers its dialogs. */
interface CartController : BaseController {

    /** The activity the controller is bound to. */
    fun activity(): FragmentActivity

    /** Told when the user confirms one of the dialogs of [DialogType], shown under its tag. */
    val confirmationListener: ConfirmationDialog.ConfirmationListener

    /**
     * Puts a new configuration of the furniture [furnitureId], with [parametricInformation], in
     * the cart, in a project of its own; [onDone] runs once it is stored.
     */
    fun addFurnitureToCart(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: ParametricInformation?,
        onDone: Action,
    )

    /**
     * Stores the recap views [toSave] as items of the cart, their projects with them, finishing
     * [existingProject] with [createEditableCopy] as a project's end does (an editable copy made
     * is saved). [onDone] or [onError] is then called on the main thread.
     */
    fun addToCart(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Project?,
        createEditableCopy: Boolean,
    )

    /** Stores the quantity of the cart's item [itemData]; then [onDone] or [onError] on the main thread. */
    fun updateItem(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView,
    )

    /** The dialogs the controller answers. */
    enum class DialogType {
        /** Empties the cart. */
        DELETE_ALL,
        ;

        /** The tag the dialog is shown under, for [controller]. */
        fun tag(controller: CartController): String = "${controller.javaClass.name}:$name"
    }
}
