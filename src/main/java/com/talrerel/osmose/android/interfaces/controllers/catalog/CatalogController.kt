package com.talrerel.osmose.android.interfaces.controllers.catalog

import app.settings.BaseController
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

    /** Told of what the browsing shows next. */
    interface CatalogListener {
        /** The datasheet of [furniture] is to be shown. */
        fun showDatasheet(furniture: Furniture)
    }
}
