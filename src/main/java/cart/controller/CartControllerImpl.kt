/*
 * Bridges cart actions from the UI to the Rx operations of DataManager.cart(). Each operation is
 * subscribed on the io scheduler. addToCart and updateItem deliver their callbacks on the catalog
 * error handler's main-thread scheduler. addFurnitureToCart first loads a configuration, wraps it
 * in a fresh Project and then funnels into addToCart. Failures that no caller handles go to the
 * private ErrorHandler, which reduces the throwable to a message for the catalog error handler.
 */
package cart.controller

import app.item.factory.DataLayer.AppContext
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import core.errors.ErrorMessage
import app.configurator.launch.ConfigurationLoader
import app.configurator.launch.SubscriptionHelper
import app.platform.client.android.activities.controllers.CartController
import app.platform.client.android.activities.dialogs.common.ConfirmationDialog
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Every cart write goes through DataManager.cart(); addToCart and updateItem each register under
 * a subscription key of their own, so that one does not cancel the other.
 */
class CartControllerImpl : BaseControllerImpl(), CartController {
    /** Empties the cart when the user confirms the [CartController.DialogType.DELETE_ALL] dialog. */
    override val confirmationListener = ConfirmationDialog.ConfirmationListener { dialogTag ->
        if (dialogTag == CartController.DialogType.DELETE_ALL.tag(this)) {
            // This call is not registered with a SubscriptionHelper and has no observeOn, so
            // ErrorHandler runs on whichever thread emits the error. Completion is ignored through
            // the empty Action.
            DataManager.cart().deleteAll().subscribeOn(Schedulers.io()).subscribe(Action {}, ErrorHandler)
        }
    }

    /**
     * The caller's onDone runs only after both the configuration load and the cart write succeed.
     */
    override fun addFurnitureToCart(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: ParametricInformation?,
        onDone: Action
    ) {
        // The same handler serves both stages, so a load failure and a cart-write failure are
        // reported the same way.
        val onError = ErrorHandler
        ConfigurationLoader.load(
            furnitureId,
            parametricInformation,
            subscriptions,
            Consumer { configuration: Configuration ->
                // Creates and ads the configuration to the project
                val project = Project()
                // The configuration lives in a throwaway Project, because
                // ProjectRecapView.classicUsage needs both the configuration and its owning
                // project.
                val configurationId = project.addConfiguration(configuration)
                // The !! throws a NullPointerException if the id just returned does not resolve.
                val addedConfiguration = project.getConfiguration(configurationId, false)!!
                // Add the configuration to the cart
                addToCart(
                    subscriptions,
                    onDone,
                    onError,
                    listOf(ProjectRecapView.classicUsage(addedConfiguration, project)),
                    null,
                    false
                )
            },
            onError
        )
    }

    /**
     * The recap views are turned into recap items by the recap controller before createCartItems
     * runs. Whatever createCartItems emits is passed to EditableCopySaver to be saved, then
     * dropped by ignoreElement. Only completion or the error reaches onDone and onError.
     */
    override fun addToCart(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Project?,
        createEditableCopy: Boolean
    ) {
        // Repeated addToCart calls reuse this one key, and updateItem uses a different one.
        subscriptions.add("CartHelperSubscription") {
            DataManager.cart()
                .createCartItems(
                    AppContext.recapController().toRecapItems(toSave),
                    existingProject,
                    createEditableCopy
                )
                .map(EditableCopySaver)
                .ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AppContext.catalogErrorHandler().mainThreadScheduler())
                .subscribe(onDone, onError)
        }
    }

    /**
     * This uses the same threading as addToCart, under a key of its own. onDone and onError are
     * called on the main-thread scheduler.
     */
    override fun updateItem(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView
    ) {
        // Only itemData is passed to updateItemInfo, so nothing is saved through EditableCopySaver
        // here.
        subscriptions.add("CartItemUpdateSubscription") {
            DataManager.cart()
                .updateItemInfo(itemData)
                .subscribeOn(Schedulers.io())
                .observeOn(AppContext.catalogErrorHandler().mainThreadScheduler())
                .subscribe(onDone, onError)
        }
    }

    /**
     * This handler converts any throwable into an ErrorMessage and forwards only its message text,
     * so stack details never reach the catalog error handler.
     */
    private object ErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppContext.catalogErrorHandler().handle(ErrorMessage.fromThrowable(throwable).message)
        }
    }
}
