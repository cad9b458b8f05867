/*
 * Hosts the part chooser as a fragment that keeps one chooser controller each for accessories,
 * shades and themes, turns the chooser configurations they report into a list of tabs, and shows
 * one cached child navigation fragment per tab inside a container view. Control starts in
 * applyTarget, which turns the toolbox target from the arguments into a preload, decides which
 * configuration types are allowed and hands loading info to a controller. The controller's
 * onSectionsReady then feeds initTabs, which rebuilds tabs, pushes them to the tab adapter through
 * updateTabsAdapter and picks a tab through setCurrentTab, which commits the child fragment. The
 * tabs, currentTab, children, chooserPreload and authorizedChooserTypes fields are the shared
 * state every step reads and rewrites. The lifecycle order matters: onAttach fills the controller
 * map, onCreate builds the adapter and selection mode, and onCreateView configures the controllers
 * and views before starting the first applyTarget.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.util.AppHelpers
import app.chooser.controller.ChooserControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.visualization.VisualizationToolTitleView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserTabAdapter
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.objects.ChooserTabClickListener
import app.chooser.tab.ChooserTab
import app.chooser.tab.ConfigurableTargetsTab
import app.chooser.tab.ConfigurationTab
import app.chooser.tab.MainMenuTab
import app.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.AnimationStyle
import app.sender.AnimationType
import app.sender.ViewAnimator
import app.sender.ViewHelper
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBinder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelLinearLayout
import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp
import app.project.state.ConfiguratorState
import com.talrerel.osmose.android.activities.RefreshHelper
import app.configuration.chooser.services
import app.configuration.chooser.applyEverywhere
import app.configuration.chooser.rotate
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserPreload
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import app.configuration.chooser.ConfiguratorChooser.ChooserSection as Section
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import app.configuration.chooser.targets

/**
 * Registered as a configurator listener in onAttach and attached to each controller as a listener;
 * its overridden callbacks rebuild tabs or refresh the bound views, mostly inside content blocks.
 */
class Chooser_Container : BaseFragment<Chooser_Container.ViewHolder>(), ConfiguratorConfigurationListener,
    ChooserContainerListener, AbstractAdapter.AdapterDataListener, ChooserTabClickListener {
    /**
     * Filled in onAttach with exactly three entries, ACCESSORIES, SHADES and THEMES, and cleared
     * in onDetach; the linked map keeps that insertion order for the loops over its values.
     */
    private val controllers: MutableMap<ConfigurationType, ChooserController> = LinkedHashMap()
    /**
     * Read once from the arguments under the key written by create(); a fragment built without
     * those arguments fails on this cast, because a null value cannot be cast to the non-null
     * type.
     */
    private val originalTarget: ConfigurationToolboxTarget by lazy {
        arguments?.getSerializable("ToolChooserTargetKey") as ConfigurationToolboxTarget
    }
    /**
     * Null for the in-app config target types; otherwise its chooserMode drives the allowed types,
     * configurationType(), the landscape column count and the back behaviour.
     */
    private var chooserPreload: ChooserPreload? = null
    /**
     * Rebuilt on every applyTarget; initTabs ignores any configuration whose type is not in this
     * list.
     */
    private val authorizedChooserTypes: MutableList<ConfigurationType> = ArrayList()
    /**
     * Created in onCreate; several methods dereference it with !! and so must not run before
     * onCreate.
     */
    private var mAdapter: ChooserTabAdapter? = null
    private var mActionMode: RecyclerActionMode<ChooserTabAdapter.ChooserTabItem>? = null
    /**
     * Real tabs only: an optional ConfigurableTargetsTab kept at index 0, followed by
     * configuration tabs. A MainMenuTab is never stored here, only added to the adapter's list.
     */
    private val tabs: MutableList<ChooserTab> = ArrayList()
    /**
     * Null means no child fragment is shown in the container.
     */
    private var currentTab: ChooserTab? = null
    /**
     * Set when a shades tab is requested before any shades tab exists; initTabs honours it once a
     * SHADES configuration arrives, and setCurrentTab and removeShadesTab clear it.
     */
    private var firstShadeTabDisplayPending = false
    /**
     * One navigation fragment per tab, reused by findOrCreateFragment; updateContainer checks
     * against it to ignore calls from any fragment that is not the current tab's.
     */
    private val children: MutableMap<ChooserTab, ChooserNavigation_Base> = LinkedHashMap()
    private val isFullscreen: Boolean by lazy(ChooserFlagProvider(1, this))
    /**
     * Gates the tab recycler in updateTabsAdapter, together with the tab list being non-empty.
     */
    private val displayTabs: Boolean by lazy(ChooserFlagProvider(0, this))

    /** Whether the chooser shows full screen (R.bool.enable_part_chooser_fullscreen). */
    internal val isFullscreenValue: Boolean
        get() = isFullscreen

    /**
     * Returns true when the press was handled here. In BOTH mode a tab other than the first goes
     * back to tabs[0]; otherwise it tries to return to the target list, and only when both fail
     * does defaultValue run the base handler and report false. Example: tabs [Accessories,
     * Shades-A, Shades-B] with Shades-B current gives index 2, so Accessories is selected and true
     * is returned.
     */
    override fun onBackPressed(): Boolean {
        val defaultValue = {
            super.onBackPressed()
            false
        }
        return contentOrDefault(defaultValue) {
        val preload = chooserPreload
        if (preload != null) {
            if (preload.chooserMode == ChooserPreload.PartChooserMode.BOTH && tabs.indexOf(currentTab) > 0 && tabs.isNotEmpty()) {
                setCurrentTab(tabs[0])
                true
            } else if (!backToTargetList()) {
                defaultValue()
            } else {
                true
            }
        } else {
            defaultValue()
        }
        }
    }

    /**
     * Reapplies the original target, which recomputes the preload, the allowed types and the tabs
     * from scratch; it does nothing and returns false when no target list is available.
     */
    private fun backToTargetList(): Boolean {
        if (isTargetListAvailable()) {
            applyTarget(originalTarget, false)
            return true
        }
        return false
    }

    /**
     * Selects the first shades tab when one exists; otherwise it records the request so initTabs
     * can select it as soon as shades sections are loaded.
     */
    private fun displayFirstShadeTab() {
        val shadesTab = tabs.firstOrNull { it is ConfigurationTab && it.category == ConfigurationType.SHADES }
        if (shadesTab != null) {
            setCurrentTab(shadesTab)
            return
        }
        firstShadeTabDisplayPending = true
    }

    /**
     * True only when the target type uses in-app config and there is no single-target shortcut,
     * that is, when the list of targets is the screen to return to.
     */
    private fun isTargetListAvailable(): Boolean {
        return originalTarget.type.usesInAppConfig && singleTargetShortcut(originalTarget) == null
    }

    /**
     * Does nothing before onCreate. After clearing the selection, it marks the adapter's first
     * reported selected item and the item for the current tab; multiple selection mode lets both
     * stay marked.
     */
    private fun refreshSelection() {
        val actionMode = mActionMode
        if (actionMode != null) {
            actionMode.clearSelection()
            val adapter = mAdapter!!
            val selectedItem = adapter.getSelectedItems(false).firstOrNull()
            val tab = currentTab
            val currentItem = if (tab != null) adapter.ChooserTabItem(tab) else null
            if (selectedItem != null) {
                actionMode.setSelected(selectedItem, true)
            }
            if (currentItem != null) {
                actionMode.setSelected(currentItem, true)
            }
        }
    }

    /**
     * Back shows when the controller reports a visible BACK button or when a target list exists to
     * return to; search shows only when the controller reports it, and is activated only while it
     * is shown.
     */
    override fun updateButtons() {
        content {
            val chooserData = currentChooserData()
            val buttons = chooserData?.buttons
            updateBackButtonVisibility(
                buttons != null && buttons.isVisible(ChooserController.ChooserButtons.BACK) ||
                    chooserData != null && isTargetListAvailable()
            )
            val showSearchButton = buttons != null && buttons.isVisible(ChooserController.ChooserButtons.SEARCH)
            updateSearchButtonVisibility(showSearchButton)
            searchButton.isActivated =
                showSearchButton && buttons != null && buttons.isActivated(ChooserController.ChooserButtons.SEARCH)
        }
    }

    /**
     * Drops every SHADES tab and cancels a pending shade request; the adapter rebuild then
     * switches tabs if the current one was removed.
     */
    private fun removeShadesTab() {
        removeConfigurationTabs(ConfigurationType.SHADES)
        firstShadeTabDisplayPending = false
        updateTabsAdapter()
    }

    /**
     * Returns early before onCreate. When the tab list is empty, the empty message depends on
     * configurationType(): ACCESSORIES shows no_accessory, SHADES and THEMES show no_shade, and
     * any other case shows no text; it fades in animated when empty and fades out instantly
     * otherwise.
     */
    private fun updateTabsAdapter() {
        val adapter = mAdapter ?: return
        content {
            updateTabsVisibility(displayTabs && tabs.isNotEmpty())
            val emptyAnimation: AnimationStyle
            val emptyMode: AnimationType
            if (tabs.isEmpty()) {
                mainEmptyView.text = when (configurationType()) {
                    ConfigurationType.ACCESSORIES -> AppHelpers.getString(this, R.string.no_accessory)
                    ConfigurationType.SHADES, ConfigurationType.THEMES -> AppHelpers.getString(this, R.string.no_shade)
                    else -> null
                }
                emptyMode = AnimationType.ANIMATE
                emptyAnimation = AnimationStyle.ALPHA_IN
            } else {
                emptyMode = AnimationType.INSTANT
                emptyAnimation = AnimationStyle.ALPHA_OUT
            }
            val animator = ViewAnimator.of(mainEmptyView, emptyAnimation)
            animator.type = emptyMode
            animator.start()
        }
        // Built fresh on every call, so the adapter always receives the full current list.
        val adapterTabs = ArrayList<ChooserTab>()
        // Without a themes or targets tab, a main menu tab leads the list
        var firstTab = tabs.firstOrNull {
            if (it is ConfigurationTab) it.category == ConfigurationType.THEMES else it is ConfigurableTargetsTab
        }
        // Only when no tab qualifies as a leading tab; the flag passed is the inverse of whether
        // the target type includes accessories.
        if (firstTab == null) {
            firstTab = MainMenuTab(!originalTarget.type.includeAccessories)
            adapterTabs.add(firstTab)
        }
        adapterTabs.addAll(tabs)
        // Flags are reset on every tab before the leading tab is set, so nothing stale from an
        // earlier rebuild survives.
        for (tab in adapterTabs) {
            tab.selected = false
            tab.enabled = true
        }
        // The leading tab is always marked selected, but it is enabled only when exactly one real
        // tab exists. Example: tabs [Shades-A] with no themes or targets tab gives
        // [MainMenu(selected, enabled), Shades-A].
        firstTab.selected = true
        firstTab.enabled = tabs.size == 1
        val items = adapterTabs.map { adapter.ChooserTabItem(it) }
        // Items are posted to the adapter's handler, so the list changes in a later message, not
        // during this call.
        adapter.handler.post { adapter.setItems(items) }
        // The tab changes when the current tab is gone from the list, or when the target list is
        // current while other tabs exist. Example: tabs [Targets, Shades-A] with Targets current
        // selects Shades-A; an empty list passes null, which removes the shown fragment.
        var changeTab = !tabs.contains(currentTab)
        if (!changeTab && tabs.size > 1 && currentTab?.type == ChooserTab.ChooserTabType.CONFIGURABLE_TARGETS) {
            changeTab = true
        }
        if (changeTab) {
            val newTab = if (tabs.size > 1) {
                tabs.firstOrNull { it.type != ChooserTab.ChooserTabType.CONFIGURABLE_TARGETS }
            } else {
                tabs.firstOrNull()
            }
            setCurrentTab(newTab, true, currentTab?.type == ChooserTab.ChooserTabType.CONFIGURABLE_TARGETS)
        }
    }

    /**
     * A null title hides the top selection line.
     */
    override fun currentSelectionTitleChanged() {
        content {
            setTopSelection(currentChooserData()?.selectionTitle)
        }
    }

    /**
     * A MAIN_MENU tab never becomes current; it only sends the current tab's fragment back to its
     * root. Any other value, null included, becomes the current tab, clears the pending shade flag
     * and swaps the container's content.
     */
    private fun setCurrentTab(chooserTab: ChooserTab?, useSlidingAnimations: Boolean = false, reverseSliding: Boolean = false) {
        if (chooserTab?.type == ChooserTab.ChooserTabType.MAIN_MENU) {
            val tab = currentTab
            if (tab != null) {
                findOrCreateFragment(tab).displayRoot()
            }
            return
        }
        currentTab = chooserTab
        firstShadeTabDisplayPending = false
        // Every controller's item list is emptied here, not only the list behind the new tab.
        for (entry in controllers.entries) {
            (entry.value as ChooserControllerImpl).data().items.clear()
        }
        content {
            refreshSelection()
            updateButtons()
            if (chooserTab != null) {
                // commitNow attaches the cached fragment before this method returns; the same
                // fragment instance is reused each time its tab returns.
                childFragmentManager.beginTransaction()
                    .replace(fragmentContainer.id, findOrCreateFragment(chooserTab))
                    .commitNow()
            } else {
                val fragment = childFragmentManager.findFragmentById(fragmentContainer.id)
                if (fragment != null) {
                    childFragmentManager.beginTransaction().remove(fragment).commitNow()
                }
            }
        }
    }

    /**
     * Acts only in BOTH mode, where accessories and shades share this container.
     */
    override fun displayShadesForAccessory(accessory: Accessory) {
        content {
            val preload = chooserPreload
            if (preload != null && preload.chooserMode == ChooserPreload.PartChooserMode.BOTH) {
                displayFirstShadeTab()
            }
        }
    }

    /**
     * Fetches the three controllers by the chooser type of their navigation class and stores them
     * by configuration type. Each controller has its chooser, search and item listeners and its
     * search-load flag reset before this container attaches to it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppContextHolder.configuratorContext().addListener(this)
        controllers[ConfigurationType.ACCESSORIES] =
            controllerProvider().getController(ChooserNavigationAccessories.chooserType) as ChooserController
        controllers[ConfigurationType.SHADES] =
            controllerProvider().getController(ChooserNavigationShades.chooserType) as ChooserController
        controllers[ConfigurationType.THEMES] =
            controllerProvider().getController(ChooserNavigationThemes.chooserType) as ChooserController
        for (controller in controllers.values) {
            val impl = controller as ChooserControllerImpl
            val listeners = impl.listeners
            listeners.chooserListener = null
            listeners.searchListener = null
            listeners.itemListeners.clear()
            impl.data().isSearchLoad = false
            impl.attachListener(this)
        }
    }

    /**
     * The adapter gets this fragment for both of its constructor parameters; the selection mode
     * wraps that same adapter, which is why refreshSelection can mark adapter items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter = ChooserTabAdapter(this, this)
        mActionMode = RecyclerActionMode(mAdapter!!, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION)
    }

    /**
     * Controllers are marked embedded and given the background color before the layout is
     * inflated. Sizing: fullscreen fills both axes; portrait uses full width and the fixed
     * part_chooser_height; landscape uses wrap width and full height, with the container width
     * chosen by column count.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val backgroundColor =
            if (isFullscreen) R.color.part_chooser_background_fullscreen else R.color.part_chooser_background
        for (controller in controllers.values) {
            val impl = controller as ChooserControllerImpl
            impl.data().isEmbedded = true
            impl.backgroundColor = backgroundColor
        }
        val view = inflater.inflate(R.layout.fragment_part_chooser__container, container, false)
        bindViews(view, savedInstanceState)
        content {
            // Root layout params are created when the inflated root has none, so the sizes below
            // always have an object to write to.
            val rootParams = root.layoutParams ?: ViewGroup.LayoutParams(0, 0).also { root.layoutParams = it }
            val containerParams = fragmentContainer.layoutParams
            if (isFullscreen) {
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (isPortrait) {
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerParams.height = resources.getDimensionPixelOffset(R.dimen.part_chooser_height)
            } else {
                // A null preload counts as one column; BOTH uses the larger of the accessory and
                // shade column counts. Example: accessories 2 and shades 3 gives 3, which is more
                // than 1, so the multiple-columns width is used.
                val columns = when (chooserPreload?.chooserMode) {
                    null -> 1
                    ChooserPreload.PartChooserMode.ACCESSORIES ->
                        resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
                    ChooserPreload.PartChooserMode.ACCESSORY_SHADES, ChooserPreload.PartChooserMode.STRUCTURE_SHADES ->
                        resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    ChooserPreload.PartChooserMode.THEMES ->
                        resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
                    ChooserPreload.PartChooserMode.BOTH -> Math.max(
                        resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                        resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    )
                    else -> throw IllegalArgumentException("Unsupported chooser mode : ${chooserPreload?.chooserMode}")
                }
                rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                containerParams.width = resources.getDimensionPixelOffset(
                    if (columns > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
                )
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            setBackground(backgroundColor)
            backButton.setOnClickListener { onBackPressed() }
            val shownCloseButton: View
            val hiddenCloseButton: View
            // When tabs are displayed the inner close button is used and the external one is
            // hidden, otherwise the reverse; in fullscreen the chosen button is hidden as well.
            if (resources.getBoolean(R.bool.display_part_chooser_tabs)) {
                shownCloseButton = closeButton
                hiddenCloseButton = externalCloseButton
            } else {
                shownCloseButton = externalCloseButton
                hiddenCloseButton = closeButton
            }
            shownCloseButton.visibility = if (isFullscreen) View.GONE else View.VISIBLE
            shownCloseButton.setOnClickListener { AppContextHolder.configuratorContext().ui.closeToolboxAndDeselectItems() }
            hiddenCloseButton.visibility = View.GONE
            titleView.setRootVisible(!isFullscreen, false)
            // Forwards to the current tab's controller when there is one (target and main menu
            // tabs have none), then refreshes the buttons to reflect the new search state.
            searchButton.setOnClickListener {
                currentTab?.let { findController(it) }?.onSearchButtonClicked()
                updateButtons()
            }
            // Binds the tab recycler to the adapter with this fragment as its data listener.
            val binder = RecyclerBinder.bind(recycler, mAdapter!!, 0)
            binder.setListener(this@Chooser_Container)
            binder.start()
            // Runs last, after every view is set up, so the loading it starts can update bound
            // views.
            applyTarget(originalTarget, false)
        }
        return view
    }

    /**
     * Detaches from every controller before the map is cleared, since clearing drops the only
     * references this class holds to them.
     */
    override fun onDetach() {
        AppContextHolder.configuratorContext().removeListener(this)
        for (controller in controllers.values) {
            controller.detachListener(this)
        }
        controllers.clear()
        super.onDetach()
    }

    /**
     * Shown only when guidance display is enabled and a controller is current. With no current
     * data layer the general guidance is used; for ITEMS_OF_CATEGORY or CATEGORIES_OF_SECTION the
     * section guidance comes first, falling back to the general one, then the element name follows
     * on a new line. An empty result clears the title.
     */
    override fun guidanceChanged() {
        content {
            var guidanceText: String? = null
            val chooserData = currentChooserData()
            if (chooserData != null && context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                val item = chooserData.dataLayers?.current()
                val guidance = StringBuilder(20)
                if (item == null) {
                    guidance.append(chooserData.guidance ?: "")
                } else {
                    when (item.type) {
                        ChooserNavigationItem.Type.ITEMS_OF_CATEGORY,
                        ChooserNavigationItem.Type.CATEGORIES_OF_SECTION -> chooserData.sectionGuidance?.let { guidance.append(it) }
                        else -> Unit
                    }
                    if (guidance.isEmpty()) {
                        chooserData.guidance?.let { guidance.append(it) }
                    }
                    val element = item.element(chooserData)
                    if (element != null && element.name.isNotEmpty()) {
                        if (guidance.isNotEmpty()) {
                            guidance.append('\n')
                        }
                        var label: CharSequence = element.name
                        // Keep only the last 40 characters, led by an ellipsis
                        if (label.length > 40) {
                            val shortened = SpannableStringBuilder(label)
                            shortened.delete(0, shortened.length - 40)
                            shortened.insert(0, AppHelpers.getString(context, R.string.inn_ellipsize_symbol))
                            label = shortened
                        }
                        guidance.append(label)
                    }
                }
                if (guidance.isNotEmpty()) {
                    guidanceText = guidance.toString()
                }
            }
            titleView.setTitleText(guidanceText, true)
        }
    }

    override fun refreshPartSelection() {
        refreshSelection()
    }

    /**
     * Null when there is no current tab or the tab has no controller, such as the target list.
     */
    private fun currentChooserData(): ChooserController.ChooserData? {
        val tab = currentTab ?: return null
        val controller = findController(tab) ?: return null
        return (controller as ChooserControllerImpl).data()
    }

    /**
     * Configuration tabs map to a controller by category, target and main menu tabs map to none,
     * and any other tab type throws.
     */
    private fun findController(chooserTab: ChooserTab): ChooserController? =
        when (chooserTab) {
            is ConfigurationTab -> controllers[chooserTab.category]
            is ConfigurableTargetsTab, is MainMenuTab -> null
            else -> throw IllegalArgumentException("Unsupported chooser tab $chooserTab")
        }

    /**
     * Only TARGET_SHADES_IN_APP_CONFIG can yield a shortcut, namely its singleTarget; every other
     * type returns null.
     */
    private fun singleTargetShortcut(configurationTarget: ConfigurationToolboxTarget): ConfigurableTarget<*>? =
        if (configurationTarget.type != ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG) null
        else configurationTarget.singleTarget

    /**
     * Does nothing once detached. A null configuration means reset: every tab is cleared before
     * the target tab is re-evaluated and the adapter rebuilt. A non-null configuration replaces
     * the tabs of its own type only if that type is allowed, and is ignored otherwise.
     */
    private fun initTabs(chooserConfiguration: ChooserConfiguration?) {
        if (isDetached) {
            return
        }
        if (chooserConfiguration == null) {
            tabs.clear()
        }
        // The target tab is inserted at index 0 at most once and is removed as soon as no target
        // list is available.
        if (isTargetListAvailable()) {
            if (tabs.firstOrNull { it is ConfigurableTargetsTab } == null) {
                tabs.add(0, ConfigurableTargetsTab(requireContext(), originalTarget.configInstanceId, originalTarget.type))
            }
        } else {
            tabs.removeAll { it is ConfigurableTargetsTab }
        }
        if (chooserConfiguration != null) {
            val chooserType = chooserConfiguration.configurationType
            if (authorizedChooserTypes.contains(chooserType)) {
                val controller = controllers[chooserType]!!
                // Shades get one tab per section, the other types a single tab
                val sections: List<Section?> = when (chooserType) {
                    ConfigurationType.ACCESSORIES, ConfigurationType.THEMES -> listOf<Section?>(null)
                    ConfigurationType.SHADES -> {
                        val sectionList = ArrayList<Section?>()
                        for (section in chooserConfiguration.sections) {
                            sectionList.add(section)
                        }
                        sectionList
                    }
                }
                val newTabs = sections.asSequence().map { section -> ConfigurationTab(chooserConfiguration, section) }.toList()
                // Old tabs of the same type are removed before the new ones are appended, so
                // reloading a type never duplicates its tabs; the new tabs land after any others.
                removeConfigurationTabs(chooserType)
                tabs.addAll(newTabs)
                updateTabsAdapter()
                if (chooserType == ConfigurationType.SHADES && firstShadeTabDisplayPending) {
                    displayFirstShadeTab()
                }
            }
        } else {
            updateTabsAdapter()
        }
    }

    override fun onItemLoadingStateChanged(newProgress: ConfiguratorState.ItemLoadingProgress) {
    }

    override fun createViewInternal(root: View): ViewHolder {
        return ViewHolder(root)
    }

    /**
     * Clicking the current tab sends a back press to its fragment. Clicking the target tab returns
     * to the target list when one is available; any other tab simply becomes current.
     */
    override fun onChooserTabClicked(tab: ChooserTab) {
        if (currentTab == tab) {
            findOrCreateFragment(tab).onBackPressed()
        } else {
            if (tab.type == ChooserTab.ChooserTabType.CONFIGURABLE_TARGETS && backToTargetList()) {
                return
            }
            setCurrentTab(tab)
        }
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (!AppContextHolder.configuratorContext().isLoaded) {
        }
    }

    /**
     * Acts only in BOTH mode. An accessory with shade targets drops the old shade tabs and asks
     * the shades controller to load that accessory's shades, using the first configuration
     * instance id of the preload, which must exist; initTabs adds the new tabs once a SHADES
     * configuration reaches onSectionsReady. Without shade targets, the shade tabs are removed.
     */
    override fun updateShadesForAccessory(accessory: Accessory) {
        content {
            val preload = chooserPreload
            if (preload != null && preload.chooserMode == ChooserPreload.PartChooserMode.BOTH) {
                if (accessory.targets<BaseTarget>(Modifiable.ModifiableType.SHADES).isNotEmpty()) {
                    removeConfigurationTabs(ConfigurationType.SHADES)
                    val helper = AppContextHolder.configuratorContext().helper
                    val configurationInstanceId = preload.partLoadingInfo.configurationInstanceIds[0]
                    val request = helper.loadingInfoForShadesOfAccessory(accessory, configurationInstanceId)
                    (controllers[ConfigurationType.SHADES]!! as ChooserControllerImpl).setLoadingInfo(request)
                } else {
                    removeShadesTab()
                }
            }
        }
    }

    /**
     * Shade tabs go only when the removed accessory belongs to the preload's first configuration
     * instance and its parent location equals the preload's target instance.
     */
    override fun onAccessoryRemoved(configurationInstanceId: Long, accessory: Accessory) {
        content {
            val request = chooserPreload?.partLoadingInfo
            if (request != null) {
                val instanceId = request.configurationInstanceIds.firstOrNull()
                if (instanceId != null && instanceId == configurationInstanceId &&
                    request.targetInstanceId == accessory.relationship().location().parentId
                ) {
                    removeShadesTab()
                }
            }
        }
    }

    /**
     * Ignored unless source is the cached fragment of the current tab. Rotation shows when the
     * view configuration or the section enables it, apply-everywhere shows only when the section
     * enables it, and opacity shows only with a section and showOpacity. Without loading info or a
     * selection, every tool is hidden and opacityChecked becomes null.
     */
    fun updateContainer(source: Fragment, controller: ChooserController, newItem: ChooserNavigationItem) {
        content {
            var opacityChecked: Boolean? = null
            var sectionGuidance: String? = null
            val tab = currentTab
            if (tab != null) {
                val navigation = children[tab]
                if (navigation != null && navigation == source) {
                    val impl = controller as ChooserControllerImpl
                    val chooserData = impl.data()
                    val request = impl.loadingInfo()
                    var isOpacityVisible = false
                    val selection = newItem.selection(chooserData)
                    val isRotateVisible: Boolean
                    val isApplyEverywhereVisible: Boolean
                    if (request != null && selection != null) {
                        val tools = chooserData.viewConfiguration
                        var rotate = tools.showRotation
                        isApplyEverywhereVisible = selection.section?.isAutoApplyEverywhereToggleEnabled == true
                        isOpacityVisible = false
                        val section = selection.section
                        if (section != null) {
                            sectionGuidance = section.guidance
                            rotate = rotate or section.isTargetRotationEnabled
                            isOpacityVisible = tools.showOpacity
                        } else {
                            sectionGuidance = null
                        }
                        val instanceId = chooserData.configuration().instanceId()
                        val parentId = request.targetInstanceId
                        // The click listeners are installed only when rotation is shown and
                        // capture this selection and instance id.
                        if (rotate) {
                            rotateMinusButton.setOnClickListener {
                                AppContextHolder.configuratorContext().rotate(instanceId, selection, false)
                            }
                            rotatePlusButton.setOnClickListener {
                                AppContextHolder.configuratorContext().rotate(instanceId, selection, true)
                            }
                        }
                        if (isApplyEverywhereVisible) {
                            // The switch shows the stored state for this instance and parent, and
                            // each toggle stores the new value for the same pair.
                            applyEverywhereSwitch.isChecked = AppContextHolder.configuratorContext()
                                .applyEverywhere.isAppliedEverywhere(instanceId, parentId)
                            applyEverywhereSwitch.setOnCheckedChangeListener { _, isChecked ->
                                AppContextHolder.configuratorContext()
                                    .applyEverywhere.setAppliedEverywhere(instanceId, parentId, isChecked)
                            }
                        }
                        if (isOpacityVisible) {
                            opacitySwitch.setOnCheckedChangeListener { _, isChecked ->
                                impl.data().opacityChecked = isChecked
                            }
                            // Read from the switch's current state and written to the controller
                            // data at the end; it stays null when opacity is hidden.
                            opacityChecked = opacitySwitch.isChecked
                        }
                        isRotateVisible = rotate
                    } else {
                        opacityChecked = null
                        isApplyEverywhereVisible = false
                        isRotateVisible = false
                    }
                    updateToolsVisibility(isRotateVisible, isOpacityVisible, isApplyEverywhereVisible)
                    // Section guidance is stored, and listeners are notified on the controller
                    // activity's UI thread, only while the controller is active.
                    if (impl.isActive) {
                        impl.data().sectionGuidance = sectionGuidance
                        if (impl.isActive) {
                            impl.activity().runOnUiThread(impl.ListenerNotifier())
                        }
                    }
                    impl.data().opacityChecked = opacityChecked
                }
            }
        }
    }

    override fun onSectionsReady(configuration: ChooserConfiguration) {
        initTabs(configuration)
    }

    /**
     * Config point types look up their configuration and stop with no state change when it is
     * missing; themes use the theme configuration; the in-app types give no preload; any other
     * type throws. Preload modes then set the allowed types: BOTH allows accessories and shades,
     * and every other mode allows one type.
     */
    fun applyTarget(configurationTarget: ConfigurationToolboxTarget, fromBackPress: Boolean = false) {
        content {
            val preload = when (configurationTarget.type) {
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT,
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES,
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES -> {
                    val configuration = AppContextHolder.configuratorContext()
                        .services.configurations.find(configurationTarget.configInstanceId) ?: return@content
                    AppContextHolder.configuratorContext().helper.chooserPreload(configurationTarget, configuration)
                }
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_THEMES ->
                    AppContextHolder.configuratorContext().helper.chooserConfigurationForTheme()
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_IN_APP_CONFIG,
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_ACCESSORIES_IN_APP_CONFIG,
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG -> null
                else -> throw IllegalArgumentException("Unsupported type ${configurationTarget.type}")
            }
            val hadPreload = chooserPreload != null
            chooserPreload = preload
            authorizedChooserTypes.clear()
            if (preload != null) {
                when (preload.chooserMode) {
                    ChooserPreload.PartChooserMode.BOTH -> {
                        authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
                        authorizedChooserTypes.add(ConfigurationType.SHADES)
                    }
                    ChooserPreload.PartChooserMode.ACCESSORIES -> authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
                    ChooserPreload.PartChooserMode.ACCESSORY_SHADES, ChooserPreload.PartChooserMode.STRUCTURE_SHADES ->
                        authorizedChooserTypes.add(ConfigurationType.SHADES)
                    ChooserPreload.PartChooserMode.THEMES -> authorizedChooserTypes.add(ConfigurationType.THEMES)
                    else -> throw IllegalArgumentException("Unsupported content type : ${preload.chooserMode.name}")
                }
                // Keep the loaded content when the adapter already shows data
                if (hadPreload && mAdapter!!.dataCount() > 0) {
                    return@content
                }
                // BOTH and ACCESSORIES start with the accessories controller; shades in BOTH mode
                // load later through updateShadesForAccessory.
                val controller = controllers[configurationType()]
                if (controller != null) {
                    (controller as ChooserControllerImpl).setLoadingInfo(preload.partLoadingInfo)
                }
            } else {
                // A back press never takes the single-target shortcut, so that path ends on the
                // target list instead of selecting the target again.
                val target = if (fromBackPress) null else singleTargetShortcut(configurationTarget)
                if (target != null) {
                    AppContextHolder.configuratorContext().targets.select(target)
                } else {
                    initTabs(null)
                }
            }
        }
    }

    private fun configurationType(): ConfigurationType? =
        when (chooserPreload?.chooserMode) {
            ChooserPreload.PartChooserMode.BOTH, ChooserPreload.PartChooserMode.ACCESSORIES -> ConfigurationType.ACCESSORIES
            ChooserPreload.PartChooserMode.ACCESSORY_SHADES, ChooserPreload.PartChooserMode.STRUCTURE_SHADES -> ConfigurationType.SHADES
            ChooserPreload.PartChooserMode.THEMES -> ConfigurationType.THEMES
            else -> null
        }

    /**
     * getOrPut creates the fragment only on the first request for a tab; shades fragments receive
     * the tab's sort order and target fragments its target id and type.
     */
    private fun findOrCreateFragment(chooserTab: ChooserTab): ChooserNavigation_Base =
        children.getOrPut(chooserTab) {
            when (chooserTab) {
                is ConfigurationTab -> when (chooserTab.category) {
                    ConfigurationType.ACCESSORIES -> ChooserNavigationAccessories.newInstance()
                    ConfigurationType.SHADES -> ChooserNavigationShades.newInstance(chooserTab.sortOrder)
                    ConfigurationType.THEMES -> ChooserNavigationThemes.newInstance()
                }
                is ConfigurableTargetsTab -> ChooserNavigationTargets.newInstance(chooserTab.targetId, chooserTab.targetType)
                else -> throw IllegalArgumentException("Unsupported chooser tab $chooserTab")
            }
        }

    /**
     * Only changes the list; callers must rebuild the adapter themselves, as removeShadesTab and
     * initTabs do.
     */
    private fun removeConfigurationTabs(chooserType: ConfigurationType) {
        tabs.removeAll { it is ConfigurationTab && it.category == chooserType }
    }

    override fun onDataReady() {}

    /**
     * Finds its views lazily and keeps the last applied visibility of each animated piece, so an
     * animation runs only when the visibility actually changes.
     */
    class ViewHolder(root: View) : FragmentViewContent(root) {
        /**
         * areToolsVisible tracks whether the tools bar is shown at all, while areToolsOpened
         * tracks whether the opener has expanded its container.
         */
        private var areToolsVisible = false
        private var areToolsOpened = false
        internal lateinit var recycler: RecyclerView
        internal lateinit var mainEmptyView: TalrerelTextView
        private var backButtonVisibility = false
        private var searchButtonVisibility = false
        private var topSelectionVisibility = false
        private var tabsVisibility = false
        private val background: View by lazy { findView(R.id.fragment_part_chooser_background) }
        internal val backButton: View by lazy { findView(R.id.fragment_part_chooser_back_button) }
        internal val externalCloseButton: View by lazy { findView(R.id.fragment_part_chooser_external_close_button) }
        private val externalCloseButtonText: View by lazy { findView(R.id.fragment_part_chooser_external_close_button_text) }
        internal val closeButton: TalrerelImageButton by lazy {
            findView(R.id.fragment_part_chooser_close_button) as TalrerelImageButton
        }
        internal val searchButton: TalrerelImageButton by lazy {
            findView(R.id.fragment_part_chooser_search_button) as TalrerelImageButton
        }
        internal val titleView: VisualizationToolTitleView by lazy {
            VisualizationToolTitleView(findView(R.id.fragment_configurator_close_title_container))
        }
        private val topSelectionTextView: TalrerelTextView by lazy {
            findView(R.id.fragment_part_chooser_top_selection) as TalrerelTextView
        }
        internal val fragmentContainer: ViewGroup by lazy {
            findView(R.id.fragment_part_chooser_main_content) as ViewGroup
        }
        private val tools: TalrerelLinearLayout by lazy {
            findView(R.id.fragment_part_chooser_tools) as TalrerelLinearLayout
        }
        private val toolsContainer: TalrerelFrameLayout by lazy {
            findView(R.id.fragment_part_chooser_tools_container) as TalrerelFrameLayout
        }
        private val toolsOpener: TalrerelImageButton by lazy {
            findView(R.id.fragment_part_chooser_tools_opener) as TalrerelImageButton
        }
        internal val rotateMinusButton: View by lazy { findView(R.id.fragment_part_chooser_rotate_minus) }
        internal val rotatePlusButton: View by lazy { findView(R.id.fragment_part_chooser_rotate_plus) }
        internal val applyEverywhereSwitch: SwitchCompat by lazy {
            findView(R.id.fragment_part_chooser_apply_everywhere) as SwitchCompat
        }
        internal val opacitySwitch: SwitchCompat by lazy {
            findView(R.id.fragment_part_chooser_opacity) as SwitchCompat
        }

        /**
         * The recycler and the empty view start GONE, and tabsVisibility starts false to match, so
         * the first call that shows them fades them in. Off phones the tools container wraps its
         * width and takes the rounded radius; on phones it spans the full width.
         */
        override fun bindViews(savedState: Bundle?) {
            recycler = findView(R.id.fragment_part_chooser_main_buttons) as RecyclerView
            recycler.visibility = View.GONE
            toolsContainer.layoutParams.width =
                if (!isPhone) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            ViewHelper.setRoundedCorners(
                toolsContainer,
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                !isPhone, !isPhone, false, false
            )
            tabsVisibility = false
            mainEmptyView = findView(R.id.fragment_part_chooser_main_emptyview) as TalrerelTextView
            mainEmptyView.visibility = View.GONE
            externalCloseButtonText.visibility =
                if (!resources.getBoolean(R.bool.configurator_menu_button_texts)) View.GONE else View.VISIBLE
            titleView.bindViews(savedState)
            toolsOpener.setOnClickListener { toggleTools() }
        }

        override fun free() {
            titleView.free()
        }

        /**
         * The same color resource serves as the background of the main views and as the tint of
         * the tools container, the opener and the title close button.
         */
        internal fun setBackground(backgroundColor: Int) {
            background.setBackgroundResource(backgroundColor)
            toolsContainer.backgroundTintList = AppCompatResources.getColorStateList(context, backgroundColor)
            toolsOpener.backgroundTintList = AppCompatResources.getColorStateList(context, backgroundColor)
            titleView.root.setBackgroundResource(backgroundColor)
            titleView.closeButton.backgroundTintList = AppCompatResources.getColorStateList(titleView.context, backgroundColor)
        }

        /**
         * Height animates only when visibility flips; the text is cleared before expanding so
         * stale text never shows, and it is written on every non-null call.
         */
        internal fun setTopSelection(topSelection: String?) {
            val visibility = topSelection != null
            if (topSelectionVisibility != visibility) {
                if (visibility) {
                    topSelectionTextView.text = null
                }
                ViewAnimator.of(
                    topSelectionTextView,
                    if (visibility) AnimationStyle.EXPAND_HEIGHT else AnimationStyle.COLLAPSE_HEIGHT
                ).start()
                topSelectionVisibility = visibility
            }
            if (topSelection != null) {
                ViewHelper.setText(topSelectionTextView, topSelection)
            }
        }

        /**
         * Each call flips the opened state, animates the container height and swaps the arrow icon
         * to match.
         */
        private fun toggleTools() {
            areToolsOpened = !areToolsOpened
            val animator = ViewAnimator.of(
                toolsContainer,
                if (areToolsOpened) AnimationStyle.EXPAND_HEIGHT else AnimationStyle.COLLAPSE_HEIGHT
            )
            animator.type = AnimationType.ANIMATE
            animator.start()
            toolsOpener.setImageResource(
                if (areToolsOpened) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
            )
        }

        internal fun updateBackButtonVisibility(visibility: Boolean) {
            if (backButtonVisibility != visibility) {
                ViewAnimator.of(backButton, if (visibility) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT).start()
                backButtonVisibility = visibility
            }
        }

        internal fun updateSearchButtonVisibility(visibility: Boolean) {
            if (searchButtonVisibility != visibility) {
                ViewAnimator.of(searchButton, if (visibility) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT).start()
                searchButtonVisibility = visibility
            }
        }

        internal fun updateTabsVisibility(visibility: Boolean) {
            if (tabsVisibility != visibility) {
                ViewAnimator.of(recycler, if (visibility) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT).start()
                tabsVisibility = visibility
            }
        }

        /**
         * When the bar becomes visible, each tool's visibility is applied before the fade-in; when
         * it hides, only the fade-out runs; while it stays visible, each tool is updated in place.
         * Example: hidden before, rotation only now, so both rotate buttons are shown, opacity and
         * apply-everywhere are gone, and the bar fades in over 350 ms.
         */
        internal fun updateToolsVisibility(isRotateVisible: Boolean, isOpacityVisible: Boolean, isApplyEverywhereVisible: Boolean) {
            val applyToolsVisibility = {
                val rotateVisibility = if (isRotateVisible) View.VISIBLE else View.GONE
                rotateMinusButton.visibility = rotateVisibility
                rotatePlusButton.visibility = rotateVisibility
                opacitySwitch.visibility = if (isOpacityVisible) View.VISIBLE else View.GONE
                applyEverywhereSwitch.visibility = if (isApplyEverywhereVisible) View.VISIBLE else View.GONE
            }
            val toolsVisible = isRotateVisible || isOpacityVisible || isApplyEverywhereVisible
            val wereToolsVisible = areToolsVisible
            if (toolsVisible != wereToolsVisible) {
                areToolsVisible = toolsVisible
                if (areToolsVisible) {
                    applyToolsVisibility()
                }
                val animator = ViewAnimator.of(tools, if (areToolsVisible) AnimationStyle.ALPHA_IN else AnimationStyle.ALPHA_OUT)
                animator.duration = 350L
                animator.start()
            } else if (wereToolsVisible) {
                applyToolsVisibility()
            }
        }
    }

    companion object {
        /**
         * Stores the target under the key that originalTarget reads, so the fragment should be
         * built through this method.
         */
        fun create(configurationToolboxTarget: ConfigurationToolboxTarget): Fragment {
            val bundle = Bundle()
            bundle.putSerializable("ToolChooserTargetKey", configurationToolboxTarget)
            val fragment = Chooser_Container()
            fragment.arguments = bundle
            return fragment
        }
    }
}
