/*
 * Shows one catalog item's children, furniture and server captures, in a recycler grid, and routes
 * taps on them to the catalog controller. The controller is fetched and registered in onAttach, so
 * onCreate can use its mode to build the adapter and a selection action mode. onCreateView sizes
 * the grid and hides the recycler. refreshContent picks a data stream by item type, collects every
 * child, and gives the list to the adapter when the stream completes. The data-ready callback then
 * restores scroll, fades the grid in and may preselect an item. onDestroyView saves the scroll
 * position on the catalog item for the next data-ready pass.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.RefreshHelper
import app.chooser.controller.ChooserController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryChildAdapter
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.help.AutomaticHelp
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import com.talrerel.osmose.android.util.UrlLauncher
import app.sender.ViewAnimator
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import ui.recycler.selection.RecyclerBuilderController
import ui.recycler.selection.SelectionActionMode
import com.talrerel.osmose.android.util.views.FragmentViewContent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import ui.views.support.LoadingView
import app.analytics.events.ControllerApp
import app.item.factory.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable
import java.util.Locale

class CatalogCategoryChildFragment :
    BaseFragment<CatalogCategoryChildFragment.FurnitureViewHolder>(),
    CategoryChildAdapter.CategoryChildListListener,
    SelectionActionMode.ActionModeListener,
    AbstractAdapter.AdapterDataListener {
    /**
     * Read from the arguments under the key that newInstance writes; requireArguments throws if
     * the fragment was built without them. The object is also mutable state, since onDestroyView
     * stores its scrollPosition and onDataReady clears it.
     */
    private val catalogItem: CatalogItem by lazy {
        requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem
    }

    private lateinit var mAdapter: CategoryChildAdapter
    private lateinit var mActionMode: SelectionActionMode<CategoryChildAdapter.CategoryChildItem>
    /**
     * Non-null only between onAttach and onDetach; the controller getter below throws outside that
     * window.
     */
    private var controllerInternal: CatalogController? = null
    private val controller: CatalogController
        get() = controllerInternal!!

    /**
     * Key under which subscriptions() tracks the children load started in refreshContent.
     */
    enum class FurnitureSubscription {
        DATA
    }

    override fun onDataReady() {
        content {
            val recyclerView = recycler
            // The saved scroll position is consumed once
            val position = catalogItem.scrollPosition
            // Clearing it means a later reload of the same view does not jump back to the old
            // position.
            catalogItem.scrollPosition = null
            RecyclerBuilderController.restoreScrollPosition(this@CatalogCategoryChildFragment, mAdapter, position) { target: Int ->
                recyclerView.scrollToPosition(target)
            }
            // The recycler, hidden until its data is ready, is shown again.
            ViewAnimator.of(recyclerView, AnimationStyle.ALPHA_IN).start()
            content { recyclerView.scheduleLayoutAnimation() }
            // In replacement mode the furniture of the current configuration is preselected;
            // itemFor may return null when that furniture is not in the loaded list, and then
            // nothing is selected.
            if (catalogItem.type == CatalogItem.Type.COLLECTION_FOR_REPLACEMENT && catalogItem.configuration() != null) {
                val selectedItem = mAdapter.itemFor(catalogItem.configuration()!!.furniture())
                selectedItem?.let { mActionMode.setItemSelected(it, true) }
            }
            loadingView.endLoading()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the key resolves to a controller of another type.
        // Registering here, before onCreate, is what lets onCreate read the controller's mode.
        controllerInternal = controllerProvider().getController(controllerKey) as CatalogController
        controller.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The catalog must be non-null here, or the !! throws.
        val catalogScope = AppHelpers.listTitle(catalogItem.catalog!!, catalogItem.category)
        val isForVisualization = (controller as ChooserController).mode() == CatalogController.Mode.VISUALIZATION
        mAdapter = CategoryChildAdapter(this, controllerProvider(), catalogItem.catalog, catalogScope, isForVisualization)
        mAdapter.dataListeners.add(this)
        val isForReplacement = catalogItem.type == CatalogItem.Type.COLLECTION_FOR_REPLACEMENT
        // Only a replacement collection allows a selection, and only a single one; every other
        // item type uses NONE.
        mActionMode = SelectionActionMode(mAdapter, this, if (isForReplacement) SelectionActionMode.SelectionMode.SINGLE_SELECTION else SelectionActionMode.SelectionMode.NONE)

        if (isForReplacement) {
            // Resource booleans switch the replacement display style per build or configuration
            // without code changes.
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_alpha_selection)) {
                mAdapter.alphaSelection = true
            }
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_schematic_view)) {
                mAdapter.schematicView = true
            }
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView: View = inflater.inflate(R.layout.fragment_furniture_grid, container, false)
        bindViews(fragmentView, savedInstanceState)
        content {
            recycler.setHasFixedSize(true)
            // Fullscreen state overrides the controller mode. For example, mode DRAWER with
            // state().fullscreen true uses categorychild_recyclers_columns, not the drawer column
            // count.
            val columnCount: Int = if (mAdapter.singleColumn) {
                1
            } else {
                val mode = (controller as ChooserController).mode()
                val displayMode = if ((controller as ChooserController).state().fullscreen) CatalogController.Mode.FULLSCREEN else mode
                when (displayMode) {
                    CatalogController.Mode.DRAWER -> this.resources.getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                    CatalogController.Mode.VISUALIZATION -> this.resources.getInteger(R.integer.categorychild_recyclers_visualization_columns)
                    CatalogController.Mode.FULLSCREEN -> this.resources.getInteger(R.integer.categorychild_recyclers_columns)
                    else -> this.resources.getInteger(R.integer.categorychild_recyclers_columns)
                }
            }
            val builder = RecyclerBuilderController.create(recycler, mAdapter, 1)
            builder.columns(columnCount)
            builder.dataListener(this@CatalogCategoryChildFragment)
            builder.itemsMargin(this.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
            val emptyView: TextView = fragmentView.findViewById(android.R.id.empty)
            val isSearch = catalogItem.type == CatalogItem.Type.SEARCH_RESULTS
            // Bookmarks and search results get their own empty text; search shows "0 " followed by
            // the localized results word.
            emptyView.text = when {
                catalogItem.type == CatalogItem.Type.BOOKMARKS -> AppHelpers.getString(this, R.string.sentence_empty_favorite)
                isSearch -> "0 " + AppHelpers.getString(this, R.string.results)
                else -> AppHelpers.getString(this, R.string.catalog_empty)
            }
            builder.emptyView = emptyView
            addRecycler(builder)
            // Hidden instantly so that the alpha-in animation in onDataReady starts from
            // invisible.
            val animator = ViewAnimator.of(recycler, AnimationStyle.ALPHA_OUT)
            animator.type = AnimationType.INSTANT
            animator.start()
        }
        return fragmentView
    }

    /**
     * Help is never shown over search results or in HOME mode; otherwise
     * AutomaticHelp.shouldDisplay decides whether the screen's help is due.
     */
    override fun displayAutomaticHelp() {
        if (catalogItem.type == CatalogItem.Type.SEARCH_RESULTS) {
            return
        }
        if ((controller as ChooserController).mode() != CatalogController.Mode.HOME) {
            if (AutomaticHelp.shouldDisplay(requireContext(), "CATALOG_SCREEN_FURNITURES_ID")) {
                controllerProvider().displayHelp("CATALOG_SCREEN_FURNITURES_ID")
            }
        }
    }

    override fun onDestroyView() {
        content {
            val item = catalogItem
            val recyclerView = recycler
            // Keeps the scroll position for when the view is created again
            RecyclerBuilderController.saveScrollPosition(
                this@CatalogCategoryChildFragment,
                { (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() },
                { position: Int? -> item.scrollPosition = position }
            )
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        controller.removeListener(this)
        // Clearing the reference makes any later controller access fail fast instead of reaching a
        // detached controller.
        controllerInternal = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): FurnitureViewHolder = FurnitureViewHolder(root)

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        content {
            val refreshChildren = RefreshHelper.shouldRefresh(ControllerApp.Refreshable.CATEGORY_CHILDREN, refreshables = *refreshables)
            // A refresh without any specific refreshable only reloads an empty list
            if (if (refreshChildren && refreshables.isEmpty()) mAdapter.isEmpty() else refreshChildren) {
                // Search results use a plain loading state; other types start loading on the
                // adapter.
                if (catalogItem.type == CatalogItem.Type.SEARCH_RESULTS) {
                    loadingView.startLoading()
                } else {
                    loadingView.startLoadingOn(mAdapter)
                }

                // Only the visualization mode restricts furniture to displayable entries.
                val displayableRule = if ((controller as ChooserController).mode() == CatalogController.Mode.VISUALIZATION) {
                    FurnitureData.DisplayableRule.ONLY_DISPLAYABLE
                } else {
                    FurnitureData.DisplayableRule.ALL
                }
                // Any type not listed, including a plain category, loads the category's own
                // children.
                val children: Flowable<CategoryChild> = when (catalogItem.type) {
                    CatalogItem.Type.ALL_CHILDREN -> allChildren(displayableRule)
                    CatalogItem.Type.BOOKMARKS -> bookmarks()
                    CatalogItem.Type.COLLECTION, CatalogItem.Type.COLLECTION_FOR_REPLACEMENT -> childrenOfCollection(displayableRule)
                    CatalogItem.Type.SEARCH_RESULTS -> childrenForSearchResults(displayableRule)
                    else -> childrenOfCategory(displayableRule)
                }

                // Children are buffered and handed over only on completion, so the grid changes
                // once per load. The loading view ends at the first item or on error. An error
                // never calls setChildren, so the adapter keeps its previous list.
                val loadedChildren = ArrayList<CategoryChild>()
                var dataReceived = false
                subscriptions().subscribe(FurnitureSubscription.DATA) {
                    children.observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { child: CategoryChild ->
                            if (!dataReceived) {
                                dataReceived = true
                                loadingView.endLoading()
                            }
                            loadedChildren.add(child)
                        },
                        { loadingView.endLoading() },
                        { mAdapter.setChildren(loadedChildren) }
                    )
                }
            }

            // Bookmark refresh is independent of the children reload and can run without it.
            if (RefreshHelper.shouldRefresh(ControllerApp.Refreshable.BOOKMARKS, refreshables = *refreshables)) {
                mAdapter.refreshBookmarks()
            }
        }
    }

    /**
     * Bookmark taps need no handling in this fragment.
     */
    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {}

    /**
     * Returns true when the action mode consumed the tap, or false after forwarding the tap to the
     * controller.
     */
    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int): Boolean {
        return if (!mActionMode.onItemClicked(item)) {
            controller.clickFurniture(furniture, position)
            false
        } else {
            true
        }
    }

    override fun onActionModeDestroyed() {}

    /**
     * The long-click, visualize, web and capture handlers below follow the same rule: the
     * controller is called only when the action mode does not take the tap.
     */
    override fun onFurnitureLongClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        if (!mActionMode.onItemClicked(item)) {
            (controller as ChooserController).longClickFurniture(furniture, position)
        }
    }

    override fun onFurnitureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        if (!mActionMode.onItemClicked(item)) {
            (controller as ChooserController).visualizeFurniture(furniture, false)
        }
    }

    override fun onFurnitureWebClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        if (!mActionMode.onItemClicked(item)) {
            (controller as ChooserController).openFurnitureWebPage(furniture)
        }
    }

    override fun onServerCaptureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture) {
        if (!mActionMode.onItemClicked(item)) {
            (controller as ChooserController).visualizeServerCapture(serverCapture)
        }
    }

    /**
     * URL taps bypass the action mode and open straight away.
     */
    override fun onCategoryUrlClicked(urlToOpen: String) {
        UrlLauncher.open(requireActivity(), urlToOpen)
    }

    override fun onActionItemSelected(itemId: Int): Boolean {
        return false
    }

    /**
     * The categories list is cached because two downstream streams subscribe to it; this queries
     * categories once. concatWith emits all furniture first, then the server captures of the same
     * categories.
     */
    private fun allChildren(displayableRule: FurnitureData.DisplayableRule): Flowable<CategoryChild> {
        val categoriesObs = DataLayer.categories().allCategories(catalogItem.category, catalogItem.catalog!!).toList().cache()
        return categoriesObs
            .flatMapPublisher { categories ->
                DataLayer.furnitures().getFurnituresOfCategories(
                    categories,
                    null,
                    (controller as ChooserController).filters(),
                    displayableRule,
                    FurnitureData.RoomRule.INCLUDE_ROOMS
                )
            }
            .cast(CategoryChild::class.java)
            .concatWith(categoriesObs.flatMapPublisher { categories ->
                DataLayer.serverCaptures().serverCapturesOfCategories(categories)
            })
    }

    /**
     * Bookmarked furniture ignores the controller filters and the displayable rule, so every
     * bookmarked id that getFurnitures resolves is listed.
     */
    private fun bookmarks(): Flowable<CategoryChild> {
        return DataManager.bookmarks()
            .furnitureIds()
            .toFlowable()
            .flatMap { ids -> DataLayer.furnitures().getFurnitures(ids) }
            .cast(CategoryChild::class.java)
    }

    /**
     * A missing category yields an empty stream, which completes at once and sets an empty list on
     * the adapter.
     */
    private fun childrenOfCategory(displayableRule: FurnitureData.DisplayableRule): Flowable<CategoryChild> {
        if (catalogItem.category != null) {
            val category = catalogItem.category!!
            return DataLayer.furnitures()
                .getFurnituresOfCategory(category, (controller as ChooserController).filters(), displayableRule, FurnitureData.RoomRule.INCLUDE_ROOMS)
                .cast(CategoryChild::class.java)
                .concatWith(DataLayer.serverCaptures().serverCapturesOfCategory(category))
        }
        return Flowable.empty()
    }

    /**
     * Collections supply furniture only, with no server captures; a missing collection gives an
     * empty list.
     */
    private fun childrenOfCollection(displayableRule: FurnitureData.DisplayableRule): Flowable<CategoryChild> {
        if (catalogItem.collection != null) {
            val id = catalogItem.collection!!.id()
            return DataLayer.furnitures()
                .getFurnituresOfCollection(catalogItem.catalog!!, id, (controller as ChooserController).filters(), null, displayableRule, FurnitureData.RoomRule.INCLUDE_ROOMS)
                .cast(CategoryChild::class.java)
        }
        return Flowable.empty()
    }

    /**
     * The controller's current search must be a FurnitureSearch, or the cast throws. A collection
     * narrows the search to that collection; otherwise every category under the item's catalog and
     * category is searched. Rooms are excluded in both cases, and no server captures are added.
     */
    private fun childrenForSearchResults(displayableRule: FurnitureData.DisplayableRule): Flowable<CategoryChild> {
        val search = (controller as ChooserController).state().search() as FurnitureSearch
        if (catalogItem.collection != null) {
            val id = catalogItem.collection!!.id()
            return DataLayer.furnitures()
                .getFurnituresOfCollection(catalogItem.catalog!!, id, (controller as ChooserController).filters(), search, displayableRule, FurnitureData.RoomRule.EXCLUDE_ROOMS)
                .cast(CategoryChild::class.java)
        }
        return DataLayer.categories().allCategories(catalogItem.category, catalogItem.catalog!!)
            .toList()
            .flatMapPublisher { categories ->
                DataLayer.furnitures().getFurnituresOfCategories(
                    categories,
                    search,
                    (controller as ChooserController).filters(),
                    displayableRule,
                    FurnitureData.RoomRule.EXCLUDE_ROOMS
                )
            }
    }

    /**
     * The recycler is looked up lazily on first use, and loadingView is set in bindViews, which
     * must run before any loading call.
     */
    class FurnitureViewHolder internal constructor(root: View) : FragmentViewContent(root) {
        internal val recycler: RecyclerView by lazy { findView(R.id.fragment_furniture_recycler) as RecyclerView }
        internal lateinit var loadingView: LoadingView

        override fun bindViews(savedState: Bundle?) {
            val text = AppHelpers.getString(this, R.string.loading)
            val loadingLayout: View = root.findViewById(R.id.item_loading_layout)
            val view = LoadingView(loadingLayout)
            (view.view.findViewById<View>(R.id.item_loading_text) as TextView).text = text
            loadingView = view
        }
    }

    companion object {
        /**
         * Display mode is taken from the controller key name: a name such as "leftDrawer" becomes
         * "LEFTDRAWER", contains "DRAWER", and selects DRAWER; any other name selects NORMAL.
         */
        fun newInstance(catalogItem: CatalogItem, targetController: ControllerInstanceKey): CatalogCategoryChildFragment {
            val fragment = CatalogCategoryChildFragment()
            val bundle = Bundle()
            val displayMode = if (targetController.name.uppercase(Locale.getDefault()).contains("DRAWER")) {
                BaseFragment.DisplayMode.DRAWER
            } else {
                BaseFragment.DisplayMode.NORMAL
            }
            BaseFragment.putArguments(bundle, displayMode, targetController)
            bundle.putSerializable("CATALOG_ITEM_KEY", catalogItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
