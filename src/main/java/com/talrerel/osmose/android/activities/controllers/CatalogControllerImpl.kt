package com.talrerel.osmose.android.activities.controllers

import android.os.Bundle
import app.chooser.controller.CatalogParametricControllerImpl
import app.configurator.launch.ConfigurationLoader
import app.configurator.launch.ConfiguratorLauncher
import app.configuration.chooser.CatalogErrorWrapper
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configuration.chooser.ErrorLoggingConsumer
import app.sender.ConfigurationHandler
import app.sender.ConfigurationOpener
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.project.state.ProjectState
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import app.configurator.launch.SubscriptionHelper
import app.item.factory.DataLayer.AppContext
import app.platform.client.android.activities.controllers.CartController
import app.chooser.controller.ChooserController
import app.activities.ActivityHost
import app.analytics.events.ControllerApp
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.util.UrlLauncher
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import core.errors.ErrorMessage
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import product.controller.ProductController

/**
 * The controller of a catalogue's browsing at the place its [instanceKey] names: a tapped product
 * has its datasheet shown by the listening screens.
 */
class CatalogControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), CatalogController, ChooserController {

    override val listeners = ChooserController.Listeners()
    private val state = ChooserController.ChooserState()
    private val filters = FurnitureSearch()
    private val subscriptions = SubscriptionHelper()
    private val datasheetController = DatasheetControllerImpl(datasheetKeyOf(instanceKey))
    private val hierarchy = CatalogController.Hierarchy()
    private val parametric = CatalogParametricControllerImpl().also { it.keyProvider = this }

    /** The key [name] is saved under for this controller's place. */
    fun keyFor(name: String): String = "${instanceKey?.name}_$name"

    override fun saveState(aBundle: Bundle) = parametric.saveState(aBundle)

    override fun restoreState(aBundle: Bundle) = parametric.restoreState(aBundle)

    override fun addListener(listener: Any) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: Any) {
        listeners.remove(listener)
    }

    /** Has the listening screens show the datasheet of [furniture]. */
    override fun clickFurniture(furniture: Furniture, position: Int) {
        ArrayList(listeners).filterIsInstance<CatalogController.CatalogListener>().forEach { it.showDatasheet(furniture) }
    }

    override fun datasheetController(): DatasheetController = datasheetController

    override fun hierarchy(): CatalogController.Hierarchy = hierarchy

    override fun refresh() {
        (listeners + datasheetController.listeners).filterIsInstance<BaseFragment<*>>().forEach { it.refreshContent() }
    }

    /**
     * Adds [furniture] to the bookmarks, or removes it when it is there, through the screen's
     * product controller, then has the listening screens refresh their bookmarks. A failure goes
     * to the catalog error handler.
     */
    override fun onBookmarkClicked(furniture: Furniture) {
        val ids = listOf(furniture.id())
        val products = (activity() as ActivityHost).getController(ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY) as ProductController
        subscriptions.add(BOOKMARK_SUBSCRIPTION) {
            Completable.defer {
                if (DataManager.bookmarks().isInBookmarks(furniture.id())) products.removeFromBookmarks(ids)
                else products.addToBookmarks(ids)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AppContext.catalogErrorHandler().mainThreadScheduler())
                .subscribe(Action { refreshBookmarks() }, errorHandler)
        }
    }

    /** Adds a configuration of [furniture] to the cart, through the screen's cart controller. */
    override fun addToCart(furniture: Furniture) {
        val cart = (activity() as ActivityHost).getController(ControllerInstanceKey.CART_IN_ACTIVITY) as CartController
        cart.addFurnitureToCart(subscriptions, furniture.id(), null, Action { })
    }

    /** While the screen shows, a bookmark changed elsewhere (the configurator's Favourite) shows here too. */
    override fun onStart() = subscriptions.subscribe(BOOKMARK_CHANGES) {
        AppContext.applicationController().bookmarkNotifier.changes.subscribe { refreshBookmarks() }
    }

    override fun onStop() = subscriptions.disposeSubscriptions(BOOKMARK_CHANGES)

    /** Has the listening screens show the bookmarks as they now are. */
    private fun refreshBookmarks() {
        (listeners + datasheetController.listeners).filterIsInstance<BaseFragment<*>>()
            .forEach { it.refreshContent(ControllerApp.Refreshable.BOOKMARKS) }
    }

    /** The place the key names: a home panel, a drawer, beside the configurator, else full screen. */
    override fun mode(): CatalogController.Mode {
        val key = instanceKey!!
        val name = key.name
        return when {
            name.contains("HOME") -> CatalogController.Mode.HOME
            key.isInDrawer -> CatalogController.Mode.DRAWER
            name.endsWith("IN_VISUALIZATION") -> CatalogController.Mode.VISUALIZATION
            else -> CatalogController.Mode.FULLSCREEN
        }
    }

    override fun state(): ChooserController.ChooserState = state

    override fun filters(): FurnitureSearch = filters

    /** Opens [furniture] in the configurator, as "Display in 3D" does. */
    override fun longClickFurniture(furniture: Furniture, position: Int) {
        visualizeFurniture(furniture, false)
    }

    /**
     * Opens the configurator on a new configuration of [furniture], in place of what it showed; a
     * product without a 3D model shows the no-model error instead. Beside the configurator, it is
     * added to the project, or with [replace] put in place of the product shown.
     */
    override fun visualizeFurniture(furniture: Furniture, replace: Boolean) {
        // Beside the configurator, the replacement panel puts the product in place of the shown
        // (selected or single) one and the catalogue panel adds it to the project; elsewhere it
        // opens alone.
        when {
            replace || instanceKey == ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION ->
                ConfiguratorControllerImpl.instance.session.projectState.selectedOrSingle()?.let { shown ->
                    ConfigurationLoader.load(furniture.id(), null, subscriptions, Consumer { replacement ->
                        ConfiguratorLauncher.replaceConfiguration(subscriptions, shown, replacement, launchErrorHandler())
                    }, launchErrorHandler())
                }
            instanceKey?.name?.endsWith("_IN_VISUALIZATION") == true -> ConfiguratorLauncher.displayDefaultConfiguration(
                subscriptions, furniture.id(), null, ProjectState.LoadMode.ADD_CONFIGURATIONS, launchErrorHandler()
            )
            // A parametric product without its sizes opens on its datasheet to be sized; any other
            // product's configuration goes to the configurator.
            else -> ConfigurationLoader.load(
                furniture.id(), null, subscriptions,
                ConfigurationOpener(activity(), CatalogItem.Factory.DATASHEET, ConfigurationHandler(subscriptions, launchErrorHandler()::accept), null),
                launchErrorHandler()
            )
        }
    }

    /** Opens the web page of [furniture] in the browser, when it has one. */
    override fun openFurnitureWebPage(furniture: Furniture) {
        furniture.url()?.let { UrlLauncher.open(activity(), it) }
    }

    /** Opens the configurator on the server capture [serverCapture], its room's photo, with no product yet. */
    override fun visualizeServerCapture(serverCapture: ServerCapture) {
        val state = ProjectState()
        state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.mode3d = Mode3d.FREEZE
        state.project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        state.project.environment().serverCaptures().set(serverCapture)
        try {
            ConfiguratorLauncher.displayState(state)
        } catch (e: Exception) {
            launchErrorHandler().accept(e)
        }
    }

    /** Shows on the screen the message of a failure to open the configurator. */
    private fun launchErrorHandler() = Consumer<Throwable> { error ->
        activity().let { AppHelpers.showMessage(it, ErrorMessage.fromThrowable(error).message, isError = true) }
    }

    private companion object {
        const val BOOKMARK_SUBSCRIPTION = "CatalogController.bookmark"
        const val BOOKMARK_CHANGES = "CatalogController.bookmarkChanges"

        /** Maps a failure to its message for the catalog error handler. */
        val errorHandler = ErrorLoggingConsumer(CatalogErrorWrapper(AppContext.catalogErrorHandler()))

        /** The place of the datasheets opened from the browsing at [key]. */
        fun datasheetKeyOf(key: ControllerInstanceKey?): ControllerInstanceKey = when (key) {
            ControllerInstanceKey.CATALOG_IN_DRAWER -> ControllerInstanceKey.DATASHEET_IN_DRAWER
            ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER -> ControllerInstanceKey.DATASHEET_SEARCH_IN_DRAWER
            ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION -> ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION
            ControllerInstanceKey.CATALOG_IN_VISUALIZATION, ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION,
            ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION, ControllerInstanceKey.COLLECTION_IN_VISUALIZATION ->
                ControllerInstanceKey.DATASHEET_IN_VISUALIZATION
            else -> ControllerInstanceKey.DATASHEET_IN_ACTIVITY
        }
    }
}
