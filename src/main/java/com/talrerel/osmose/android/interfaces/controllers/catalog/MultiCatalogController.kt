package com.talrerel.osmose.android.interfaces.controllers.catalog

import app.settings.BaseController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * The controller of the tabbed catalogue panel beside the configurator: the tabs offered (one per
 * item set), the current tab and the panel's title.
 */
interface MultiCatalogController : BaseController {

    /** The tab shown, or null when none is. */
    var currentTab: MultiCatalogTab?

    /** The root item of the catalogue tab; the tab is offered while it is set. */
    var catalogTabItem: CatalogItem?

    /** The root item of the collection tab; the tab is offered while it is set. */
    var collectionTabItem: CatalogItem?

    /** The root item of the bookmarks tab; the tab is offered while it is set. */
    var bookmarksTabItem: CatalogItem?

    /** The tabs offered, in the order of [MultiCatalogTab]. */
    val availableTabs: List<MultiCatalogTab>

    /** Shows [title] as the panel's title. */
    fun displayTitle(title: String?)
}
