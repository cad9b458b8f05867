package com.talrerel.osmose.android.activities.fragments.catalog

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * The views of the configurator's catalogue panel ([MultiCatalogFragment]): its title bar, one
 * button per tab (catalogue, bookmarks, collection), the close button and the content showing the
 * current tab.
 */
class MultiCatalogView(root: View) : FragmentViewContent(root) {

    /** The title bar, shown over a panel that fills the screen. */
    val titleBar = TitleBar()

    /** The button of each tab; a tab not offered has its button hidden. */
    val tabButtons: Map<MultiCatalogTab, View> by lazy {
        mapOf(
            MultiCatalogTab.CATALOG to findView(R.id.fragment_multi_catalog_tab_catalog),
            MultiCatalogTab.BOOKMARKS to findView(R.id.fragment_multi_catalog_tab_bookmarks),
            MultiCatalogTab.COLLECTION to findView(R.id.fragment_multi_catalog_tab_collection),
        )
    }

    /** The bar holding the tab buttons, each one weighing 1. */
    val tabsContainer: Lazy<LinearLayout> = lazy { findView(R.id.fragment_multi_catalog_tabs) as LinearLayout }

    /** The close button, offered when there are several tabs to switch between. */
    val closeButton: View by lazy { findView(R.id.fragment_multi_catalog_close_button) }

    /** The content showing the current tab. */
    val contentContainer: ViewGroup by lazy { findView(R.id.fragment_multi_catalog_content) as ViewGroup }

    /** The title bar of the panel. */
    inner class TitleBar {
        /** Shows the bar when [visible]; [animate] is not used, the bar shows at once. */
        @Suppress("UNUSED_PARAMETER")
        fun setVisible(visible: Boolean, animate: Boolean) {
            findView(R.id.fragment_multi_catalog_title_bar).visibility = if (visible) View.VISIBLE else View.GONE
        }

        /** Shows [title] in the bar; [animate] is not used, the title changes at once. */
        @Suppress("UNUSED_PARAMETER")
        fun setTitle(title: String?, animate: Boolean) {
            (findView(R.id.fragment_multi_catalog_title) as TextView).text = title
        }
    }
}
