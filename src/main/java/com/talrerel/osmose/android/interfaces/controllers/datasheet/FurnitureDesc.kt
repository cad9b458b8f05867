package com.talrerel.osmose.android.interfaces.controllers.datasheet

import app.datasheet.items.DatasheetItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The datasheet loaded by a [DatasheetController]: the furniture's [configuration] and the
 * sections ([items]) its catalog asks to show, in order.
 */
class FurnitureDesc {

    /** The configuration shown, null until loaded. */
    var configuration: Configuration? = null

    /** The sections to show, in order. */
    val items: MutableList<DatasheetItem> = ArrayList()

    /** Whether the catalog's tabs offer the furniture's presentation. */
    var presentationEnabled: Boolean = false

    /** Whether the datasheet shows the furniture's presentation. */
    var presentationShown: Boolean = false

    /** Shows ([visible]) or hides the furniture's presentation. */
    fun setPresentationVisible(visible: Boolean) {
        presentationShown = visible
    }

    /** True once the configuration is loaded. */
    fun isReady(): Boolean = configuration != null

    /** True when the datasheet opens on the furniture's main photo, which it has. */
    fun showsHeaderPhoto(): Boolean = configuration?.furniture()?.mainPhoto() != null
}
