package com.talrerel.osmose.android.activities.controllers

import app.chooser.controller.ChooserPresenter
import app.chooser.controller.ConfigurationConsumer
import app.chooser.controller.ErrorConsumer
import app.configurator.launch.ConfigurationLoader
import app.configurator.launch.SubscriptionHelper
import app.item.factory.DataLayer.AppContext
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetAlbumListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.FurnitureDesc
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl

/**
 * Loads a furniture's datasheet, shown at the place [targetedController] names, and tells the
 * listening screens when it is ready.
 */
class DatasheetControllerImpl(override val targetedController: ControllerInstanceKey) :
    BaseControllerImpl(targetedController), DatasheetController {

    override var initialized = false

    override val listeners: MutableList<Any> = ArrayList()

    override var furnitureDesc: FurnitureDesc? = null
        private set

    private var mode = BaseFragment.DisplayMode.NORMAL
    private val subscriptions = SubscriptionHelper()

    override fun setMode(mode: BaseFragment.DisplayMode) {
        this.mode = mode
    }

    /**
     * Reads the furniture [configurationId] from the cache into a new configuration, has
     * [ConfigurationConsumer] lay out the sections its catalog asks for, then tells the
     * [DatasheetBaseListener]s. A failure goes to the catalog error handler.
     */
    override fun load(configurationId: Long) {
        val desc = FurnitureDesc()
        val presenter = object : ChooserPresenter {
            override val datasheetController = desc
            override val view = ChooserPresenter.ErrorView { AppContext.catalogErrorHandler().handle(it) }
            override val listeners = ChooserPresenter.Listeners()
        }
        presenter.listeners.list.add(ChooserPresenter.Listener {
            furnitureDesc = desc
            ArrayList(listeners).filterIsInstance<DatasheetBaseListener>().forEach { it.onDatasheetReady() }
        })
        ConfigurationLoader.load(configurationId, null, subscriptions, ConfigurationConsumer(presenter), ErrorConsumer(presenter))
    }

    override fun removeListener(listener: Any) {
        listeners.remove(listener)
    }

    override fun closeAlbum() {
        ArrayList(listeners).filterIsInstance<DatasheetAlbumListener>().forEach { it.closeAlbum() }
    }
}
