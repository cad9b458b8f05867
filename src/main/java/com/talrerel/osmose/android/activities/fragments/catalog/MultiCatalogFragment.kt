/*
 * Hosts a tabbed catalog panel whose tabs (catalog, bookmarks, collection) each show a
 * CatalogFragment child built from a shared MultiCatalogControllerImpl. newInstance packs the
 * controller key, display mode and up to three root items into the arguments. onAttach fetches the
 * controller, registers this fragment as its listener, copies those items into it and may pick a
 * starting tab. onCreateView binds the views, reveals the available tab buttons and builds the
 * current tab's child. Controller callbacks are applied to the view on the main thread and dropped
 * once onDetach has cleared the controller.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.chooser.controller.MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.DisplayMode
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class MultiCatalogFragment : BaseFragment<MultiCatalogView>(), MultiCatalogListener {

    /**
     * Set in onAttach and cleared in onDetach; the controller helpers below skip their block while
     * it is null.
     */
    private var controller: MultiCatalogControllerImpl? = null

    override fun createViewInternal(root: View) = MultiCatalogView(root)

    override fun onNextAnimationsChanged() {
        // Rebuilds the current tab's child fragment.
        this.currentTabChange(true)
    }

    override fun onTitleChanged(title: String?, closeButton: Boolean) =
        this.onUIThread {
            // The title bar is shown only when closeButton is true.
            titleBar.setVisible(closeButton, false)
            titleBar.setTitle(title, false)
        }

    override fun onTabChanged(added: MultiCatalogTab?, removed: MultiCatalogTab?) =
        this.controllerOnUIThread { controller ->
            added?.let { tabButtons[it]?.visibility = View.VISIBLE }
            removed?.let { tabButtons[it]?.visibility = View.GONE }

            // weightSum follows the tab count, e.g. three available tabs give 3.0; the close
            // button appears only with two or more tabs.
            val tabCount = controller.availableTabs.size
            tabsContainer.value.weightSum = tabCount.toFloat()
            closeButton.visibility = if (tabCount > 1) View.VISIBLE else View.GONE
        }

    /**
     * Maps the controller's current tab to a new CatalogFragment, swaps it into the content
     * container and marks the matching tab button active.
     */
    private fun currentTabChange(useAnimations: Boolean) = this.controllerOnUIThread { multiCatalogController ->
        val fragment: CatalogFragment? = multiCatalogController.currentTab?.let { tab ->
            when (tab) {
                MultiCatalogTab.CATALOG -> {
                    // The datasheet multi-catalog key maps to the datasheet catalog key; any other
                    // key uses the plain catalog key.
                    val targetController = when (this@MultiCatalogFragment.controllerKey) {
                        ControllerInstanceKey.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION ->
                            ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION
                        else -> ControllerInstanceKey.CATALOG_IN_VISUALIZATION
                    }
                    // The first catalog-tab display resets the catalog only when the reset-on-open
                    // flag is set. Every later display resets it.
                    val reset = !this@MultiCatalogFragment.isFirstCatalogTabDisplay ||
                            this.resources.getBoolean(R.bool.configurator_catalog_reset_catalog_tab_on_open)
                    this@MultiCatalogFragment.isFirstCatalogTabDisplay = false

                    // catalogTabItem must be set while CATALOG is current, since the !! throws on
                    // null; the same holds for each other tab's item.
                    CatalogFragment.create(
                        0,
                        controllerKey = targetController,
                        reset = reset,
                        rootItem = multiCatalogController.catalogTabItem!!
                    )
                }
                // Bookmarks are always reset when shown.
                MultiCatalogTab.BOOKMARKS ->
                    CatalogFragment.create(
                        0,
                        controllerKey = ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION,
                        reset = true,
                        rootItem = multiCatalogController.bookmarksTabItem!!
                    )
                MultiCatalogTab.COLLECTION -> {
                    // Only the plain and replacement multi-catalog keys support a collection tab;
                    // any other key, such as the datasheet one, throws here.
                    val collectionController = when (this@MultiCatalogFragment.controllerKey) {
                        ControllerInstanceKey.MULTI_CATALOG_IN_VISUALIZATION ->
                            ControllerInstanceKey.COLLECTION_IN_VISUALIZATION
                        ControllerInstanceKey.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION ->
                            ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION
                        else -> throw IllegalArgumentException(
                            "Unsupported controller ${this@MultiCatalogFragment.controllerKey}"
                        )
                    }
                    CatalogFragment.create(
                        0,
                        controllerKey = collectionController,
                        reset = false,
                        rootItem = multiCatalogController.collectionTabItem!!
                    )
                }
                else -> null
            }
        }

        // Show the content of the selected tab
        this@MultiCatalogFragment.controllerOp {
            // With no current tab, or a tab outside the three handled, the previous child stays in
            // place.
            if (fragment != null) {
                this@MultiCatalogFragment.childFragmentManager.beginTransaction()
                    .replace(this@controllerOnUIThread.contentContainer.id, fragment)
                    .commit()
            }
        }

        // At most one button is active, and none when currentTab is null.
        this.tabButtons.forEach { (tab, button) -> button.isActivated = (tab == multiCatalogController.currentTab) }
    }

    /**
     * Lives only in this fragment instance, so a newly created fragment starts again at true.
     */
    private var isFirstCatalogTabDisplay = true

    /**
     * Reads the controller when the block runs, not when it is queued, so a block that runs after
     * onDetach does nothing.
     */
    private fun controllerOnUIThread(block: MultiCatalogView.(MultiCatalogControllerImpl) -> Unit) {
        this.onUIThread {
            this@MultiCatalogFragment.controller?.let { controller -> this.block(controller) }
        }
    }

    /** Runs [block] on the view content, on the main thread, when the fragment has its view. */
    private fun onUIThread(block: MultiCatalogView.() -> Unit) {
        // Activity.runOnUiThread runs at once when already on the main thread and posts otherwise;
        // with no activity the block is dropped.
        activity?.runOnUiThread { content(block) }
    }

    /**
     * Like controllerOnUIThread, but runs on the calling thread without posting.
     */
    private fun controllerWithView(block: MultiCatalogView.(MultiCatalogControllerImpl) -> Unit) {
        this.content {
            this@MultiCatalogFragment.controller?.let { controller -> this.block(controller) }
        }
    }

    /**
     * Runs on the calling thread with the controller as receiver; nothing happens when it is null.
     */
    private fun controllerOp(block: MultiCatalogControllerImpl.() -> Unit) {
        this.controller?.block()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the key yields another controller type.
        this.controller = controllerProvider().getController(controllerKey) as MultiCatalogControllerImpl
        this.controllerOp {
            listeners.addListener(this@MultiCatalogFragment)
            val args = this@MultiCatalogFragment.arguments

            // Computed before the arguments are applied, so it reflects the controller's earlier
            // state: true when no tab is selected yet or the reset-tab-on-open flag is set.
            var changeTabOnOpen = currentTab == null || this@MultiCatalogFragment.getResources().getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
            // With arguments, all three items are overwritten, so a missing key clears that item
            // to null; without arguments the controller keeps its items.
            if (args != null) {
                catalogTabItem = args.getSerializable(CATALOG_ITEM_KEY) as CatalogItem?
                collectionTabItem = args.getSerializable(COLLECTION_ITEM_KEY) as CatalogItem?
                bookmarksTabItem = args.getSerializable(BOOKMARKS_ITEM_KEY) as CatalogItem?
            }
            if (changeTabOnOpen) {
                // Priority is collection, then catalog, then bookmarks; e.g. catalog and bookmarks
                // items alone select CATALOG.
                currentTab = if (collectionTabItem != null) MultiCatalogTab.COLLECTION
                else if (catalogTabItem != null) MultiCatalogTab.CATALOG
                else if (bookmarksTabItem != null) MultiCatalogTab.BOOKMARKS
                else null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        this.bindViews(view, savedInstanceState)
        // Runs right away on this thread, after bindViews, so the bound tab buttons and containers
        // exist.
        this.controllerWithView { multiCatalogController ->
            val lp = view.getLayoutParams()
            // Full width above the configurator, otherwise the fixed catalog width dimension.
            lp.width =
                if (multiCatalogController.isFullScreenAboveConfigurator) ViewGroup.LayoutParams.MATCH_PARENT
                else this.resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
            this.tabButtons.forEach { (tab, button) ->
                button.setOnClickListener { this@MultiCatalogFragment.controller!!.currentTab = tab }
            }
            // Reports each available tab as added so its button shows and the weight sum and close
            // button match the tab count.
            multiCatalogController.availableTabs.forEach { tab -> this@MultiCatalogFragment.onTabChanged(tab, null) }
            this@MultiCatalogFragment.currentTabChange(false)

            // Assigned only after the child for the current tab has been built.
            multiCatalogController.currentTab = multiCatalogController.lastTab
        }
        return view
    }

    override fun onDetach() {
        // Unregisters before clearing the reference it needs; blocks queued earlier then find a
        // null controller and do nothing.
        this.controller?.let {
            it.listeners.listenerSet.remove(this)
        }

        this.controller = null
        super.onDetach()
    }

    companion object {
        /**
         * Bundle keys written by newInstance and read back in onAttach.
         */
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val COLLECTION_ITEM_KEY = "COLLECTION_ITEM_KEY"
        private const val BOOKMARKS_ITEM_KEY = "BOOKMARKS_ITEM_KEY"

        fun newInstance(
            targetController: ControllerInstanceKey,
            catalogItem: CatalogItem? = null,
            collectionItem: CatalogItem? = null,
            bookmarksItem: CatalogItem? = null
        ): MultiCatalogFragment {
            val fragment = MultiCatalogFragment()
            val args = Bundle()
            // Drawer keys get DRAWER display mode, all others NORMAL.
            val placement = if (targetController.isInDrawer) DisplayMode.DRAWER else DisplayMode.NORMAL
            BaseFragment.putArguments(args, placement, targetController)
            // Null items are left out of the bundle and read back as null in onAttach.
            if (catalogItem != null) {
                args.putSerializable(CATALOG_ITEM_KEY, catalogItem)
            }
            if (collectionItem != null) {
                args.putSerializable(COLLECTION_ITEM_KEY, collectionItem)
            }
            if (bookmarksItem != null) {
                args.putSerializable(BOOKMARKS_ITEM_KEY, bookmarksItem)
            }

            fragment.setArguments(args)
            return fragment
        }
    }
}
