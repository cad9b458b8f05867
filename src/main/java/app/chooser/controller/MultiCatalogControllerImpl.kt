/*
 * Keeps the list of catalog tabs in step with three item properties, tracks the current tab and
 * tells registered listeners about tab, title and animation changes. Setting an item adds its tab,
 * keeps the list sorted by enum ordinal, and makes that tab current when none is. Clearing an item
 * removes its tab and, if that tab was current, moves to the last tab left. Each change of current
 * tab picks a pair of slide animations from the direction of the move in ordinal order.
 */
package app.chooser.controller

import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.activities.ActivityHost
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import kotlin.properties.Delegates

class MultiCatalogControllerImpl(instanceKey: ControllerInstanceKey) : BaseControllerImpl(instanceKey), MultiCatalogController {
    val listeners = MultiCatalogListeners()
    private var lastTitle: String? = null

    /**
     * Runs only on a real change, and a null tab counts as ordinal 0. For example, going from
     * ordinal 0 to ordinal 2 picks the left-sliding pair, and going back picks the right-sliding
     * pair.
     */
    override var currentTab by Delegates.observable<MultiCatalogTab?>(null) { _, old, new ->
        if (old != new) {
            // The slide direction follows the order of the tabs
            val isGoingToRight = (new?.ordinal ?: 0) > (old?.ordinal ?: 0)
            val enterAnimRes: Int
            val exitAnimRes: Int

            if (isGoingToRight) {
                enterAnimRes = R.anim.slide_in_left_fast
                exitAnimRes = R.anim.slide_out_left_fast
            } else {
                enterAnimRes = R.anim.slide_in_right_fast
                exitAnimRes = R.anim.slide_out_right_fast
            }

            nextAnimations = Pair(enterAnimRes, exitAnimRes)

            listeners.listenerSet.forEach { it.onNextAnimationsChanged() }
        }
    }

    /**
     * Adds or removes the CATALOG tab to match whether an item is set. The tab is added before it
     * is made current, so listeners hear of the new tab before the animation change.
     */
    override var catalogTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { _, _, new ->
        val alreadyPresent = availableTabs.contains(MultiCatalogTab.CATALOG)

        if (new == null && alreadyPresent) {
            removeTab(MultiCatalogTab.CATALOG)
        } else if (new != null && !alreadyPresent) {
            addTab(MultiCatalogTab.CATALOG)
        }

        if (currentTab == null && new != null) {
            currentTab = MultiCatalogTab.CATALOG
        }
    }

    /**
     * Same rule as catalogTabItem, applied to the COLLECTION tab.
     */
    override var collectionTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { _, _, new ->
        val alreadyPresent = availableTabs.contains(MultiCatalogTab.COLLECTION)

        if (new == null && alreadyPresent) {
            removeTab(MultiCatalogTab.COLLECTION)
        } else if (new != null && !alreadyPresent) {
            addTab(MultiCatalogTab.COLLECTION)
        }

        if (currentTab == null && new != null) {
            currentTab = MultiCatalogTab.COLLECTION
        }
    }

    /**
     * Same rule as catalogTabItem, applied to the BOOKMARKS tab.
     */
    override var bookmarksTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { _, _, new ->
        val alreadyPresent = availableTabs.contains(MultiCatalogTab.BOOKMARKS)

        if (new == null && alreadyPresent) {
            removeTab(MultiCatalogTab.BOOKMARKS)
        } else if (new != null && !alreadyPresent) {
            addTab(MultiCatalogTab.BOOKMARKS)
        }

        if (currentTab == null && new != null) {
            currentTab = MultiCatalogTab.BOOKMARKS
        }
    }

    /**
     * Kept in ordinal order by addTab, and holds each tab at most once.
     */
    override val availableTabs = mutableListOf<MultiCatalogTab>()

    /**
     * The tab shown when the panel last closed, which the panel opens on again: the controller
     * outlives the panel, so it is the current tab.
     */
    val lastTab: MultiCatalogTab?
        get() = currentTab
    /**
     * Stays false until bind reads it from resources, and is sent with each title change.
     */
    var isFullScreenAboveConfigurator = false
        private set

    private val tabComparator = Comparator<MultiCatalogTab> { first, second -> first.ordinal.compareTo(second.ordinal) }
    /**
     * Starts as the right-sliding pair and is replaced each time currentTab changes.
     */
    var nextAnimations = R.anim.slide_in_right_fast to R.anim.slide_out_right_fast
        private set

    override fun bind(activity: ActivityHost) {
        super.bind(activity)
        isFullScreenAboveConfigurator = activity().resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        // Items set before bind have already added their tabs, and addTab ignores duplicates, so
        // these calls only add tabs that are missing.
        if (catalogTabItem != null) addTab(MultiCatalogTab.CATALOG)
        if (bookmarksTabItem != null) addTab(MultiCatalogTab.BOOKMARKS)
        if (collectionTabItem != null) addTab(MultiCatalogTab.COLLECTION)
    }

    override fun displayTitle(title: String?) {
        lastTitle = title
        listeners.listenerSet.forEach { it.onTitleChanged(lastTitle, isFullScreenAboveConfigurator) }
    }

    private fun addTab(tab: MultiCatalogTab) {
        if (tab !in availableTabs) {
            availableTabs.add(tab)
            availableTabs.sortWith(tabComparator)
            // Listeners get (added, null) for an addition and (null, removed) for a removal.
            listeners.listenerSet.forEach { it.onTabChanged(tab, null) }
        }
    }

    private fun removeTab(tab: MultiCatalogTab) {
        if (availableTabs.remove(tab)) {
            if (currentTab == tab) {
                // Falls back to the last tab in ordinal order, or null when none is left. This
                // assignment fires the currentTab observer, so onNextAnimationsChanged reaches
                // listeners before onTabChanged does.
                currentTab = availableTabs.lastOrNull()
            }
            listeners.listenerSet.forEach { it.onTabChanged(null, tab) }
        }
    }

    class MultiCatalogListeners {
        val listenerSet = mutableSetOf<MultiCatalogListener>()

        /**
         * Takes any object but keeps it only if it is a MultiCatalogListener, and other objects
         * are dropped without notice. The set ignores a listener that is already registered.
         */
        fun addListener(listener: Any) {
            if (listener is MultiCatalogListener) {
                listenerSet.add(listener)
            }
        }
    }
}
