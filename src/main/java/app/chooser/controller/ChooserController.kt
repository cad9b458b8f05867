package app.chooser.controller

import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * A controller from which the user picks products: where it is shown, and what the product
 * actions do.
 */
interface ChooserController {

    /** Where the controller's lists are shown. */
    fun mode(): CatalogController.Mode

    /** The state of the lists' display. */
    fun state(): ChooserState

    /** The filters the user set, which narrow every furniture list. */
    fun filters(): FurnitureSearch

    /** [furniture], at [position] of its list, was pressed long. */
    fun longClickFurniture(furniture: Furniture, position: Int)

    /** Shows [furniture] in the configurator, [replace] putting it in place of the selected one. */
    fun visualizeFurniture(furniture: Furniture, replace: Boolean)

    /** Opens the web page of [furniture]. */
    fun openFurnitureWebPage(furniture: Furniture)

    /** Shows [serverCapture] in the configurator. */
    fun visualizeServerCapture(serverCapture: ServerCapture)

    /** The screens that listen to the controller. */
    val listeners: Listeners

    /** The screens that listen to the controller. */
    class Listeners : ArrayList<Any>() {
        /** Those told of the album page shown. */
        fun get(): List<PositionListener> = filterIsInstance<PositionListener>()
    }

    /** Told of the album page shown. */
    interface PositionListener {
        /** The album page at [position] is now shown. */
        fun onPositionChanged(position: Int)
    }

    /** The state of the lists' display. */
    class ChooserState {
        /** Whether the lists fill the screen. */
        var fullscreen = false

        /** The search whose results the lists show; null until the user searches. */
        var currentSearch: FurnitureSearch? = null

        /** The search whose results the lists show. */
        fun search(): FurnitureSearch? = currentSearch
    }
}
