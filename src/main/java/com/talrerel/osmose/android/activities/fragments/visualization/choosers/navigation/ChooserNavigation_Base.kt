/*
 * Abstract fragment that shows a chooser's navigation area with a slide-in search panel, and
 * drives both through a ChooserController looked up by instance key. onAttach fetches and
 * configures the controller and registers listeners, onCreate builds the search adapter from it,
 * and onCreateView inflates the layout and wires the search recycler. When the controller calls
 * onItemsReady, the fragment decides, using the subclass hooks for springboard, sections and
 * targeted section, whether to push one navigation item, set a category path or change the current
 * item on the data layers. Navigation changes go to the parent Chooser_Container and refresh
 * events reach the controller. onDetach drops the controller, so data() and every force-unwrapped
 * use of it work only between attach and detach.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.activities.ActivityHost
import app.chooser.controller.ChooserControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.adapters.ShadeSearchAdapter
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import app.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.AnimationDirection
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.ViewAnimator
import app.sender.ViewHelper
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp
import app.configuration.chooser.ConfiguratorChooser
import com.talrerel.osmose.android.activities.RefreshHelper

/**
 * Subclasses supply the container view id, the targeted section number and the springboard and
 * sections flags that steer which navigation item onItemsReady shows first.
 */
abstract class ChooserNavigation_Base(private val controllerInstanceKey: BaseController.ControllerInstanceKey) :
    BaseFragment<ChooserNavigation_Base.BaseView>(),
    ChooserNavigationListener,
    NavigationListener<ChooserNavigationItem> {
    /**
     * Set in onAttach and cleared in onDetach; most uses force-unwrap it and cast it to
     * ChooserControllerImpl, so they throw while detached or if the lookup returns another
     * implementation.
     */
    private var chooserController: ChooserController? = null
    /**
     * Built in onCreate, which runs after onAttach has set the controller the adapter is given.
     */
    private var mSearchAdapter: ShadeSearchAdapter? = null
    /**
     * True only until the first onAttach of this instance; it is copied into the controller data
     * before attach and then cleared, so a later re-attach reports false.
     */
    private var isFirstLoad = true

    /**
     * When false, onItemsReady skips its own selection logic and pushes customNavigationContent()
     * instead, which then must be overridden.
     */
    internal open val manageContent: Boolean = true

    /**
     * Throws a NullPointerException before onAttach or after onDetach, because the controller
     * reference is force-unwrapped.
     */
    protected fun data(): ChooserController.ChooserData =
        (chooserController!! as ChooserControllerImpl).data()

    /**
     * Without a view, super.onBackPressed() runs and the press is reported unhandled; with a view,
     * a pending search is closed and the press consumed, otherwise the result is what
     * hasNavigation() returns, or false when there are no data layers.
     */
    override fun onBackPressed(): Boolean =
        withViewOrDefault({
            super.onBackPressed()
            false
        }) {
            if (data().search.isPending) {
                // Closing through the hide path also applies the search when search is enabled.
                displaySearch(false, false)
                true
            } else {
                data().dataLayers?.hasNavigation() ?: false
            }
        }

    fun displayRoot() {
        // Does nothing when there is no view content to run the block on.
        withView { data().dataLayers?.reset(true) }
    }

    internal open fun customNavigationContent(): ChooserNavigationItem {
        // Default for manageContent true, where this is never called; a subclass that sets
        // manageContent to false must override it.
        throw IllegalStateException("Manage content is set to $manageContent. If true, this must be overriden")
    }

    @IdRes
    protected abstract fun chooserContainerId(): Int
    protected abstract fun targetedSection(): Int
    protected abstract fun useSpringboard(): Boolean
    protected abstract fun useSections(): Boolean

    // region Callbacks
    // ------------------------------------------------------------------------
    fun toggleSearch() {
        // If search is disabled, a request to open falls through to the hide branch of
        // displaySearch, so the panel ends hidden either way.
        displaySearch(!data().search.isVisible, false)
    }

    /**
     * Showing fades out the navigation container, slides the panel in and sends the controller
     * back to the target list; hiding applies the search, hides the keyboard, fades the container
     * back in and slides the panel down.
     */
    private fun displaySearch(displaySearch: Boolean, isInitialization: Boolean) {
        withView {
            if (displaySearch && data().search.isEnabled) {
                data().search.setVisible(true)
                animateNavigationContainer(false, AnimationType.ANIMATE)
                ViewAnimator.of(searchPanel, AnimationStyle.FROM_SIDE_VERTICAL).start()
                (chooserController!! as ChooserControllerImpl).backToTargetList()
            } else {
                // On initialization the search is not applied, since the panel is only being put
                // in its starting hidden state.
                if (data().search.isEnabled && !isInitialization) {
                    val controller = chooserController!! as ChooserControllerImpl
                    // refreshContent does nothing while skipRefresh is set, so the refresh work
                    // that refreshContent would do is skipped once applySearch runs.
                    controller.data().skipRefresh = true
                    controller.applySearch()
                }
                ViewHelper.hideKeyboard(requireActivity().currentFocus)
                data().search.setVisible(false)
                animateNavigationContainer(true, AnimationType.ANIMATE)
                val animator = ViewAnimator.of(searchPanel, AnimationStyle.TO_THE_BOTTOM)
                // At initialization the panel is hidden instantly so no slide is seen when the
                // view first appears.
                if (isInitialization) {
                    animator.type = AnimationType.INSTANT
                }
                animator.start()
            }
        }
    }

    override fun setSearchCountLabel(searchCountLabel: String) {
        // Called by the controller to show the result count on the apply button.
        withView { searchApplyBtn.text = searchCountLabel }
    }

    override fun reloadOldState(): Boolean = false

    override fun reloadSearch() {
    }

    override fun onItemsReady() {
        // Posted to the view's queue; nothing is scheduled when the fragment has no view.
        postWithView {
            if (manageContent) {
                initToolbar(false)
                if (data().search.isEnabled) {
                    // Search items are mapped through the adapter, but the adapter only receives
                    // them when shadeSearch() is not null, and the update waits for the recycler's
                    // next post.
                    val items = data().searchPanelItems.mapTo(ArrayList()) { mSearchAdapter!!.createItem(it) }
                    val ss = data().shadeSearch()
                    if (ss != null) {
                        val adapter = mSearchAdapter!!
                        adapter.shadeSearch = ss
                        adapter.recycler.post { adapter.updateItems(items) }
                    }
                }
                var itemToPush: ChooserNavigationItem? = null
                var itemsToSet: MutableList<ChooserNavigationItem>? = null
                var overrideTargetedSection = false
                // A springboard item survives only if useSections() is false and the current layer
                // does not already show the targeted section, since both later branches overwrite
                // itemToPush.
                if (useSpringboard()) {
                    itemToPush = ChooserNavigationItem(ChooserNavigationItem.Type.SPRINGBOARD_ITEMS)
                }
                if (useSections()) {
                    itemToPush = ChooserNavigationItem(ChooserNavigationItem.Type.ALL_ITEMS_WITH_SECTIONS)
                } else {
                    val current = data().dataLayers?.current()
                    val number = current?.number
                    // Reuses the current layer when its number equals targetedSection() and it has
                    // a section; overrideTargetedSection then makes the code below set it as
                    // current instead of pushing it.
                    if (current != null && number != null && number == targetedSection()) {
                        val section = current.section(data())
                        if (section != null) {
                            itemToPush = ChooserNavigationItem(number, section)
                            overrideTargetedSection = true
                        }
                    }
                    if (itemToPush == null) {
                        // Runs only when nothing was chosen yet; an empty result falls back to all
                        // items with sections.
                        val sectionDataList = (chooserController!! as ChooserControllerImpl).targetedSectionData(null, true)
                        if (sectionDataList.size != 0) {
                            // Becomes true for any entry with a non-null section, not just the
                            // targeted one.
                            var hasFoundWeft = false
                            // Counts every entry, including those without a section, so i is the
                            // entry's position in sectionDataList and becomes the index of the
                            // items built from it.
                            var i = 0
                            for (sectionData in sectionDataList) {
                                val frameSection = sectionData.section
                                if (frameSection != null) {
                                    if (frameSection.sectionNumber == targetedSection()) {
                                        val rootCategory = sectionData.rootCategory
                                        if (rootCategory != null) {
                                            // Categories from the section content down to its root category
                                            val path = ArrayList<ConfiguratorChooser.ChooserCategoryData>()
                                            // At each step the first child whose subtree contains
                                            // the root id is taken, ending at the root; with
                                            // content A, children B and C, and root D under C, the
                                            // path is A, C, D; if no child contains the root, the
                                            // walk stops after the current category.
                                            var category: ConfiguratorChooser.ChooserCategoryData? = sectionData.content
                                            while (category != null) {
                                                path.add(category)
                                                category = if (category.id == rootCategory.id) {
                                                    null
                                                } else {
                                                    category.subCategories.firstOrNull {
                                                        it.findById(rootCategory.id) != null
                                                    }
                                                }
                                            }
                                            val pathItems = ArrayList<ChooserNavigationItem>(path.size)
                                            for (cat in path) {
                                                pathItems.add(ChooserNavigationItem(i, cat))
                                            }
                                            itemsToSet = pathItems
                                        }
                                        // Set even when a path was built, though the path takes
                                        // priority below; if several entries match the targeted
                                        // section, the last one wins.
                                        itemToPush = ChooserNavigationItem(i, sectionData.content)
                                    }
                                    hasFoundWeft = true
                                }
                                i++
                            }
                            // A section was found but none matched, so a category list with index
                            // -1 is used; with no sections at all, the type's default constructor
                            // is used instead.
                            if (hasFoundWeft) {
                                if (itemToPush == null) {
                                    itemToPush = ChooserNavigationItem(ChooserNavigationItem.Type.ITEMS_OF_CATEGORY, -1)
                                }
                            } else if (itemToPush == null) {
                                itemToPush = ChooserNavigationItem(ChooserNavigationItem.Type.ITEMS_OF_CATEGORY)
                            }
                        } else {
                            itemToPush = ChooserNavigationItem(ChooserNavigationItem.Type.ALL_ITEMS_WITH_SECTIONS)
                        }
                    }
                }
                // The search is marked closed before the data layers change.
                data().setSearchOpen(false)
                // Priority: a category path first, then the reused current item, otherwise a push.
                if (itemsToSet != null) {
                    // Set data in adapter without triggering animation
                    data().dataLayers?.setItems(itemsToSet, AnimationType.INSTANT, true)
                } else if (overrideTargetedSection) {
                    // Compared with !=, so ChooserNavigationItem equality decides whether
                    // setCurrent runs.
                    if (data().dataLayers?.current() != itemToPush) {
                        data().dataLayers?.setCurrent(itemToPush!!)
                    }
                } else {
                    val dataLayers = data().dataLayers
                    if (dataLayers != null) {
                        val stored = dataLayers.stored
                        // Returns without pushing when exactly one layer is stored and it already
                        // equals the chosen item, so repeated onItemsReady calls do not stack
                        // duplicates; with one stored springboard item and a springboard target,
                        // nothing is pushed.
                        if (stored != null && stored.size == 1 && data().dataLayers?.current() == itemToPush) {
                            return@postWithView
                        }
                    }
                    data().dataLayers?.push(itemToPush!!)
                }
            } else {
                // Pushed on every call with no duplicate check.
                data().dataLayers?.push(customNavigationContent())
            }
        }
    }

    private fun initToolbar(viewInitialization: Boolean) {
        withView {
            // Skipped when the fragment is no longer added to its activity.
            if (isAdded) {
                if (data().search.isEnabled) {
                    // Listeners are set only when search is enabled.
                    searchApplyBtn.setOnClickListener { displaySearch(false, false) }
                    searchResetBtn.setOnClickListener { chooserController?.resetSearch() }
                }
                if (viewInitialization) {
                    // Hides the panel instantly without applying a search and shows the navigation
                    // container instantly.
                    displaySearch(false, true)
                    animateNavigationContainer(true, AnimationType.INSTANT)
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // endregion
    // region Lifecycle
    // ------------------------------------------------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and removed in onDetach, so refreshContent reaches this fragment only
        // while attached.
        AppContextHolder.configuratorContext().addListener(this)
        chooserController = controllerProvider().getController(controllerInstanceKey) as ChooserController
        val controller = chooserController!! as ChooserControllerImpl
        val containerId = chooserContainerId()
        controller.isDetached = false
        // The flags are set before attach(containerId) so the controller sees them when it
        // attaches.
        controller.data().isFirstLoad = isFirstLoad
        controller.useShadeChooserAsDefault = context.resources.getBoolean(R.bool.use_shade_chooser_as_default)
        controller.openShadeChooserOnFirstClick = context.resources.getBoolean(R.bool.open_shade_chooser_on_first_click)
        controller.attach(containerId)
        isFirstLoad = false
        // Registered after attach, so the controller's listener calls come only once it is
        // attached.
        chooserController!!.attachListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Depends on the controller set in onAttach.
        mSearchAdapter = ShadeSearchAdapter(this, chooserController!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        (chooserController!! as ChooserControllerImpl).data().isStateSaved = false
        // The layout holds the search panel, its recycler and buttons, and the navigation
        // container bound by BaseView.
        val furniturePartView = inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false)
        bindViews(furniturePartView, savedInstanceState)
        withView {
            val builder = RecyclerBuilder.create(searchRecycler, mSearchAdapter!!, 1)
            builder.layouts(
                R.layout.item_search_multichoice,
                R.layout.item_search_separator,
                R.layout.item_search_string
            )
            // Large screens show the search items in two columns.
            builder.columns(if (isLargeScreen) 2 else 1)
            addRecycler(builder.controller)
            mSearchAdapter!!.setEnabled(true)
            runWhenReady { initToolbar(true) }
        }
        return furniturePartView
    }

    override fun onDetach() {
        // Unregisters in the reverse of onAttach, then clears the controller so later calls to
        // data() fail fast.
        AppContextHolder.configuratorContext().removeListener(this)
        chooserController?.detachListener(this)
        chooserController = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): BaseView = BaseView(root)

    private fun withView(block: BaseView.() -> Unit) = content(block)

    private fun <R> withViewOrDefault(ifNull: () -> R, ifNonNull: BaseView.() -> R): R = contentOrDefault(ifNull, ifNonNull)

    private fun postWithView(block: BaseView.() -> Unit) {
        // Nothing is posted when the fragment has no view.
        view?.post { content(block) }
    }

    private fun runWhenReady(block: () -> Unit) {
        view?.post(block)
    }

    // ------------------------------------------------------------------------
    // endregion
    inner class BaseView(root: View) : FragmentViewContent(root) {
        /**
         * lateinit fields filled by bindViews; reading one before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var searchPanel: View
        lateinit var searchRecycler: RecyclerView
        lateinit var searchApplyBtn: TextView
        lateinit var searchResetBtn: View
        lateinit var navigationContainer: View

        override fun bindViews(savedInstanceState: Bundle?) {
            searchPanel = findView(R.id.fragment_part_chooser_search)
            searchRecycler = findView(R.id.fragment_part_chooser_search_recycler) as RecyclerView
            searchApplyBtn = findView(R.id.fragment_part_chooser_search_apply) as TextView
            searchResetBtn = findView(R.id.fragment_part_chooser_search_reset)
            navigationContainer = findView(R.id.fragment_part_chooser_navigation_container)
            // Gives the container the id from chooserContainerId(), the same id onAttach passes to
            // the controller's attach.
            navigationContainer.id = chooserContainerId()
        }

        /**
         * Fades the container in or out; INSTANT applies the end state at once, ANIMATE plays it.
         */
        fun animateNavigationContainer(
            visible: Boolean,
            animationType: AnimationType,
        ) {
            val animator = ViewAnimator.of(
                navigationContainer,
                if (visible) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT
            )
            animator.type = animationType
            animator.start()
        }
    }

    override fun onNavigationChanged(newItem: ChooserNavigationItem, direction: AnimationDirection?) {
        // The cast throws if the parent is another fragment type; a null parent or missing
        // controller skips the update.
        val parentFragment = parentFragment as Chooser_Container?
        if (parentFragment != null) {
            val controller = chooserController
            if (controller != null) {
                parentFragment.updateContainer(this, controller, newItem)
            }
        }
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        val controller = chooserController
        // Skipped while detached or while skipRefresh is set by a search being applied.
        if (controller != null && !data().skipRefresh) {
            // The true argument is passed here but not in the price check below.
            if (RefreshHelper.shouldRefresh(
                    ControllerApp.Refreshable.PART_CHOOSER_SELECTION,
                    true,
                    *refreshables
                )
            ) {
                (controller as ChooserControllerImpl).refreshSelection()
            }
            if (RefreshHelper.shouldRefresh(
                    ControllerApp.Refreshable.PRICE_CONFIGURABLE,
                    refreshables = *refreshables
                )
            ) {
                val impl = controller as ChooserControllerImpl
                // Prices are computed from the parts when read; every listener shows its empty
                // state.
                for (listener in impl.listeners.itemListeners) {
                    listener.showEmptyState()
                }
            }
        }
    }
}
