package com.talrerel.osmose.android.interfaces.controllers.catalog

import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The controller of a catalogue's browsing: what a tap on a product does, told to the screens
 * that listen.
 */
interface CatalogController : BaseController {

    /** Where the catalogue is browsed. */
    enum class Mode {
        /** In a panel of the home screen. */
        HOME,
        /** In a side drawer. */
        DRAWER,
        /** Full screen. */
        FULLSCREEN,
        /** Beside the configurator. */
        VISUALIZATION,
    }

    /** Tells [listener] (a [CatalogListener]) of what the browsing shows next, until removed. */
    fun addListener(listener: Any)

    /** Stops telling [listener]. */
    fun removeListener(listener: Any)

    /** The product [furniture], at [position] of its list, was tapped. */
    fun clickFurniture(furniture: Furniture, position: Int)

    /** The controller of the datasheets opened from this browsing. */
    fun datasheetController(): DatasheetController

    /** Bookmarks [furniture], or takes it out of the bookmarks when it is in them. */
    fun onBookmarkClicked(furniture: Furniture)

    /** Adds a configuration of [furniture] to the cart. */
    fun addToCart(furniture: Furniture)

    /** Opens the web page of [furniture] in the browser, when it has one. */
    fun openFurnitureWebPage(furniture: Furniture)

    /** Has the listening screens show their content again. */
    fun refresh()

    /** The levels the browsing shows below its first list. */
    fun hierarchy(): Hierarchy

    /** The levels a browsing shows below its first list. */
    class Hierarchy {
        /** The items shown below the first list, from the first; null or empty at the top. */
        var current: List<CatalogItem>? = null
    }

    /** Told of what the browsing shows next. */
    interface CatalogListener {
        /** The datasheet of [furniture] is to be shown. */
        fun showDatasheet(furniture: Furniture)
    }
}
