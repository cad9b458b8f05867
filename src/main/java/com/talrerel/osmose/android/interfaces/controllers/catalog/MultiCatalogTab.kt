package com.talrerel.osmose.android.interfaces.controllers.catalog

/**
 * A tab of the catalogue panel beside the configurator, in the order the tabs are shown.
 */
enum class MultiCatalogTab {
    /** The catalogue's categories. */
    CATALOG,
    /** The bookmarked products. */
    BOOKMARKS,
    /** The collection of the selected product. */
    COLLECTION,
}
