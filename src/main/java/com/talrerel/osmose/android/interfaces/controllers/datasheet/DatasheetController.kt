package com.talrerel.osmose.android.interfaces.controllers.datasheet

import app.settings.BaseController
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Loads the datasheet of a furniture and tells its screens ([DatasheetBaseListener],
 * [DatasheetAlbumListener]) when it is ready and when its album opens or closes.
 */
interface DatasheetController : BaseController {

    /** True once a screen has set the controller up (its [setMode]). */
    var initialized: Boolean

    /** Where the datasheet is shown (one of the DATASHEET_* keys). */
    val targetedController: ControllerInstanceKey

    /** The screens told of the datasheet, until removed. */
    val listeners: MutableList<Any>

    /** The datasheet loaded last, or null before the first [load]. */
    val furnitureDesc: FurnitureDesc?

    /** Sets how the datasheet's screens are shown. */
    fun setMode(mode: BaseFragment.DisplayMode)

    /**
     * Loads the datasheet of the furniture [configurationId] (the configuration to show is made
     * of it), then tells the listeners it is ready.
     */
    fun load(configurationId: Long)

    /** Stops telling [listener]. */
    fun removeListener(listener: Any)

    /** Has the listening screens close the album. */
    fun closeAlbum()
}
