package com.talrerel.osmose.android.activities.controllers

import android.util.Log
import app.chooser.controller.ChooserController
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.util.UrlLauncher
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * The controller of a catalogue's browsing at the place its [instanceKey] names: a tapped product
 * has its datasheet shown by the listening screens.
 */
class CatalogControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), CatalogController, ChooserController {

    private val listeners = ArrayList<Any>()
    private val state = ChooserController.ChooserState()
    private val filters = FurnitureSearch()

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

    /** Does nothing visible: the configurator that a long press acts in is not in the build. */
    override fun longClickFurniture(furniture: Furniture, position: Int) {
        Log.i(TAG, "Long press on furniture ${furniture.id()} ignored: the configurator is not in the build")
    }

    /** Does nothing visible: the configurator is not in the build. */
    override fun visualizeFurniture(furniture: Furniture, replace: Boolean) {
        Log.i(TAG, "Visualizing furniture ${furniture.id()} ignored: the configurator is not in the build")
    }

    /** Opens the web page of [furniture] in the browser, when it has one. */
    override fun openFurnitureWebPage(furniture: Furniture) {
        furniture.url()?.let { UrlLauncher.open(activity(), it) }
    }

    /** Does nothing visible: the configurator is not in the build. */
    override fun visualizeServerCapture(serverCapture: ServerCapture) {
        Log.i(TAG, "Visualizing server capture ${serverCapture.id()} ignored: the configurator is not in the build")
    }

    private companion object {
        const val TAG = "CatalogController"
    }
}
