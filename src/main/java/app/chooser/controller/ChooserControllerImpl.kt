/*
 * Runs one part chooser, whose kind (accessories, shades, themes, or targets when the kind is
 * null) comes from the instance key given at construction. setLoadingInfo records what to load and
 * clears old state when that changed, then loadData fetches a ChooserConfiguration once through
 * the configurator helper and the section items through getData. The results are written into
 * data() and passed to the registered listeners, and refreshSelection shows the current selection.
 * itemClicked changes the configurations through the helper and runs the same selection refresh.
 * The chooserConfiguration cache, the data().isLoading flag and the loading info are shared by
 * these paths, and loadData does nothing until loading info is set and isLoading is true.
 */
package app.chooser.controller

import android.os.Bundle
import com.talrerel.osmose.android.util.AppHelpers
import com.google.common.collect.Sets
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Structure
import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import app.settings.ContentView
import app.settings.ChooserView
import app.settings.MessageView
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import app.configuration.chooser.services
import app.configuration.chooser.applyEverywhere
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserResults
import app.configuration.chooser.ConfiguratorChooser.ChooserSectionData
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType.ACCESSORIES
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType.SHADES
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType.THEMES
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import core.logging.Logger
import app.navigation.choosers.ChooserAccessoriesPresenter
import app.navigation.choosers.ChooserNavigationItem
import app.navigation.choosers.ChooserShadesPresenter
import app.navigation.choosers.ChooserTargetsPresenter
import app.navigation.choosers.ChooserThemesPresenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import java.sql.SQLDataException
import java.util.Locale

/**
 * Controller behind a chooser screen. It builds the presenter for its kind, keeps the loaded
 * sections and search results in ChooserData, and sends each change to the views in listeners.
 */
open class ChooserControllerImpl(instanceKey: BaseController.ControllerInstanceKey) :
    BaseNavigationControllerImpl<ChooserNavigationItem, ChooserController.ChooserButtons, ShadeSearch>(instanceKey),
    ChooserController {

    override var backgroundColor = R.color.background_darker
    /** Whether the accessory selected at the first load opens its shades (R.bool.use_shade_chooser_as_default). */
    var useShadeChooserAsDefault = false
    /** Whether an accessory tapped opens its shades (R.bool.open_shade_chooser_on_first_click). */
    var openShadeChooserOnFirstClick = false

    /** The views told of the chooser's changes. */
    val listeners = ChooserListeners()
    /**
     * The three chooser keys map to a configuration type and CHOOSER_TARGETS maps to null, which
     * selects the targets presenter. Any other key throws while the controller is being
     * constructed.
     */
    private val chooserType: ConfigurationType? = when (instanceKey) {
        BaseController.ControllerInstanceKey.CHOOSER_ACCESSORIES -> ACCESSORIES
        BaseController.ControllerInstanceKey.CHOOSER_SHADES -> SHADES
        BaseController.ControllerInstanceKey.CHOOSER_THEMES -> THEMES
        BaseController.ControllerInstanceKey.CHOOSER_TARGETS -> null
        else -> throw IllegalArgumentException(
            "Unsupported instance key : " + instanceKey.name
        )
    }
    /**
     * The section configuration fetched for the current loading info. Null means the next loadData
     * fetches it again before loading items. setLoadingInfo clears it, and selectedParts,
     * refreshSearchCount and getData dereference it with !!.
     */
    private var chooserConfiguration: ChooserConfiguration? = null
    /**
     * Hash of the last PartLoadingInfo that caused a full reset. It starts at 0, so the first info
     * with a nonzero hash always clears the items.
     */
    private var currentDataHashcode = 0

    override fun createDataInternal(): ChooserController.ChooserData = ChooserController.ChooserData()

    /**
     * A null chooser type falls through to the elvis and gets the targets presenter. Every
     * presenter receives this controller twice, as controller and as listener, plus the current
     * item container.
     */
    override fun createNavigation() {
        data().presenter = chooserType?.let {
            when (it) {
                ACCESSORIES -> ChooserAccessoriesPresenter(data().context, this, this, itemContainer)
                SHADES -> ChooserShadesPresenter(data().context, this, this, itemContainer)
                THEMES -> ChooserThemesPresenter(data().context, this, this, itemContainer)
                else -> throw IllegalArgumentException("Unsupported chooser type : " + it.name)
            }
        } ?: ChooserTargetsPresenter(data().context, this, this, itemContainer)
        data().dataLayers = ChooserDataLayers(this)
    }

    override fun data(): ChooserController.ChooserData = baseData() as ChooserController.ChooserData

    /**
     * Configurations are saved as ids and looked up again here. An id that is no longer found, or
     * whose lookup throws SQLDataException, is skipped, so the list can come back shorter.
     * isFirstLoad is set false so a restored screen does not open shades through
     * useShadeChooserAsDefault. isLoading is set true so the next loadData call reloads.
     * targetInfo is not read back here.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        val data = data()
        data.configurations.clear()
        for (configurationId in savedState.getSerializable(keyOf("ChooserController_CONFIGURATION_KEY")) as ArrayList<Long>) {
            try {
                val configuration = ConfiguratorControllerImpl.instance.services.configurations.find(configurationId)
                if (configuration != null) {
                    data.configurations.add(configuration)
                }
            } catch (e: SQLDataException) {
                Logger.log(e.toString())
            }
        }
        data.surfaceToFill = savedState.getSerializable(keyOf("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?
        data.guidance = savedState.getSerializable(keyOf("ChooserController_GUIDANCE_KEY")) as String?
        data.sectionGuidance = savedState.getSerializable(keyOf("ChooserController_GUIDANCE_SECTION_KEY")) as String?

        data.viewConfiguration.setValue(savedState.getSerializable(keyOf("ChooserController_VIEW_CONFIGURATION_KEY")) as ChooserController.ChooserViewConfiguration)

        data.isFirstLoad = false
        data.isLoading = true
    }

    /**
     * The three nullable values are written only when set, which matches the nullable casts on
     * restore. The configuration list and the view configuration are always written, so the
     * non-null cast in onRetrieveInstanceStateInternal finds them.
     */
    override fun onSaveInstanceStateInternal(outState: Bundle) {
        val data = data()
        val configurationsId = ArrayList<Long>()
        for (configuration in data.configurations) {
            configurationsId.add(configuration.id)
        }
        outState.putSerializable(keyOf("ChooserController_CONFIGURATION_KEY"), configurationsId)
        if (data.surfaceToFill != null) {
            outState.putSerializable(keyOf("ChooserController_SURFACE_TO_FILL_KEY"), data.surfaceToFill)
        }
        if (data.guidance != null) {
            outState.putSerializable(keyOf("ChooserController_GUIDANCE_KEY"), data.guidance)
        }
        if (data.sectionGuidance != null) {
            outState.putSerializable(keyOf("ChooserController_GUIDANCE_SECTION_KEY"), data.sectionGuidance)
        }
        outState.putSerializable(keyOf("ChooserController_VIEW_CONFIGURATION_KEY"), data.viewConfiguration)
    }

    /**
     * The section number and category come from the presenter's current layer. With no section
     * data the number stays 0 and the category stays null, and then the shade search is left
     * untouched. A reload starts only when the layer shows search results, search is enabled and
     * no results are held for that category. For example, entering category 7 with nothing held
     * under 7 sets isLoading and calls loadData.
     */
    override fun onNavigationChangedInternal(newNavigation: ArrayList<ChooserNavigationItem>) {
        super.onNavigationChangedInternal(newNavigation)
        val data = data()
        data.presenter?.current()?.let {
            var sectionNumber: Long = 0
            var categoryId: Long? = null
            it.sectionData(data)?.let { section ->
                sectionNumber = section.section?.sectionNumber?.toLong() ?: 0L
                categoryId = it.categoryId()
            }

            categoryId?.let { categoryId ->
                data.shadeSearch()?.setSectionAndCategory(sectionNumber, categoryId)
            }

            if (it.target.displaysSearchResults() &&
                data.isSearchEnabled() &&
                !data.hasCategory(categoryId)
            ) {
                data.isLoading = true
                loadData()
            }
        }
    }

    /**
     * The listener is sorted into every slot whose interface it implements before the base class
     * registers it.
     */
    override fun attachListener(listener: Any) {
        listeners.registerListener(listener)
        super.attachListener(listener)
    }

    /**
     * One object can fill several slots, so each slot is cleared. The single-value slots are
     * nulled only when they hold this exact object, so detaching another view keeps the current
     * content and search views.
     */
    override fun detachListener(listener: Any) {
        if (listeners.chooserListener == listener) {
            listeners.chooserListener = null
        }
        if (listeners.searchListener == listener) {
            listeners.searchListener = null
        }
        listeners.itemListeners.remove(listener)
        listeners.containers.remove(listener)
        listeners.navigations.remove(listener)
        super.detachListener(listener)
    }

    /**
     * BACK is enabled when the presenter has layers, and also when there is no presenter, because
     * the null falls back to true. SEARCH is enabled by shouldDisplaySearch but shown by
     * isSearchEnabled, so it can be visible while disabled.
     */
    override fun updateMainButtonsInternal(item: ChooserNavigationItem) {
        if (!isActive) return

        val data = data()
        with(data.buttons) {
            setEnabledState(
                ChooserController.ChooserButtons.BACK,
                data.presenter?.isEmpty()?.not() ?: true
            )
            setEnabledState(ChooserController.ChooserButtons.SEARCH, shouldDisplaySearch())
            setVisibleState(ChooserController.ChooserButtons.SEARCH, data.isSearchEnabled())
        }
        listeners.chooserListener?.hideContent()
    }

    /**
     * Ids with no configuration are dropped. require throws IllegalArgumentException when none is
     * found, and it does so before the list is cleared, so the previous configurations stay.
     * setLoadingInfo relies on this exception.
     */
    fun setConfigurationInstanceId(configurationInstanceIds: List<Long>) {
        val found = configurationInstanceIds.mapNotNull { configurationInstanceId ->
            ConfiguratorControllerImpl.instance.services.configurations.find(configurationInstanceId)
        }
        require(found.isNotEmpty()) {
            "Cannot find configuration for instance ids : $configurationInstanceIds"
        }
        data().configurations.clear()
        data().configurations.addAll(found)
    }

    /**
     * Recomputed through the helper on each read. Themes need only the loaded items, but
     * accessories and shades need chooserConfiguration, so callers check that it is non-null
     * first.
     */
    val selectedParts: List<PartChooserItem>
        get() = when (chooserType) {
            ACCESSORIES -> ConfiguratorControllerImpl.instance.helper.selectedAccessories(chooserConfiguration!!, data().configuration(), data().items)
            SHADES -> ConfiguratorControllerImpl.instance.helper.selectedShades(chooserConfiguration!!, data().configuration(), data().items)
            THEMES -> ConfiguratorControllerImpl.instance.helper.selectedThemes(data().items)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }

    /**
     * While the first load may still open a shade by itself, the current layer is treated as null,
     * which keeps search hidden until that load has finished.
     */
    fun shouldDisplaySearch(): Boolean {
        val current = if (!data().shouldOpenShadeAutomatically) data().presenter?.current() else null
        return data().viewConfiguration.showSearch && current != null && current.target.displaysSearchResults()
    }

    override val isSearchLoad: Boolean
        get() = data().isSearchEnabled() && shouldDisplaySearch()

    override fun loadingInfo(): PartLoadingInfo? = data().targetInfo

    /**
     * If none of the configuration ids resolves, the call returns and the previous target info is
     * kept. Otherwise search results and the cached configuration are always cleared, so loadData
     * fetches the configuration again. Items, sections and view toggles are reset only when the
     * info's hash differs. Passing the same info twice therefore keeps the shown items but still
     * reloads.
     */
    override fun setLoadingInfo(toLoad: PartLoadingInfo) {
        try {
            setConfigurationInstanceId(toLoad.configurationInstanceIds)
        } catch (e: IllegalArgumentException) {
            return
        }
        val data = data()
        data.targetInfo = toLoad
        data.isLoading = true
        data.searchItems.clear()
        chooserConfiguration = null
        // A clean load is only needed when the loading info changed
        val hashCode = toLoad.hashCode()
        if (currentDataHashcode != hashCode) {
            currentDataHashcode = hashCode
            data.items.clear()
            data.sectionsByCategory.clear()
            data.shouldOpenShadeAutomatically = true
            for (listener in listeners.itemListeners) {
                listener.refresh()
            }
            // The surface and the opacity and rotation toggles depend on the target and the
            // chooser kind. Only a shades chooser can show the toggles, and only when the
            // structure's or accessory's style is ACTIVABLE. Themes and whole configurations never
            // have a surface.
            when (toLoad.target) {
                PartLoadingInfo.Target.STRUCTURE -> {
                    val structure = toLoad.targetObject as Structure
                    when (chooserType) {
                        ACCESSORIES -> {
                            data.surfaceToFill = structure.surface()
                            data.viewConfiguration.showOpacity = false
                            data.viewConfiguration.showRotation = false
                        }
                        SHADES -> {
                            data.surfaceToFill = structure.surface()
                            data.viewConfiguration.showOpacity = structure.shadeOpacityStyle() === ShadeOpacityStyle.ACTIVABLE
                            data.viewConfiguration.showRotation = structure.shadeRotationStyle() === ShadeRotationStyle.ACTIVABLE
                        }
                        THEMES -> {
                            data.surfaceToFill = null
                            data.viewConfiguration.showOpacity = false
                            data.viewConfiguration.showRotation = false
                        }
                        else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                    }
                }
                PartLoadingInfo.Target.ACCESSORY -> {
                    val accessory = toLoad.targetObject as Accessory
                    when (chooserType) {
                        ACCESSORIES -> {
                            data.surfaceToFill = accessory.surface()
                            data.viewConfiguration.showOpacity = false
                            data.viewConfiguration.showRotation = false
                        }
                        SHADES -> {
                            data.surfaceToFill = accessory.surface()
                            data.viewConfiguration.showOpacity = accessory.shadeOpacityStyle() === ShadeOpacityStyle.ACTIVABLE
                            data.viewConfiguration.showRotation = accessory.shadeRotationStyle() === ShadeRotationStyle.ACTIVABLE
                        }
                        THEMES -> {
                            data.surfaceToFill = null
                            data.viewConfiguration.showOpacity = false
                            data.viewConfiguration.showRotation = false
                        }
                        else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                    }
                }
                // A whole configuration (the themes) has no surface and no toggles.
                PartLoadingInfo.Target.CONFIGURATION -> {
                    data.surfaceToFill = null
                    data.viewConfiguration.showOpacity = false
                    data.viewConfiguration.showRotation = false
                }
            }
        }
        loadData()
    }

    /**
     * Plain items are returned unless search is requested, enabled and has results. With results,
     * a null category gives the first stored category's list (empty if none), a held category
     * gives its own list, and an unknown one gives an empty list. For example, results held under
     * 3 and 5 give list 3 for null, list 5 for 5 and nothing for 9.
     */
    override fun targetedSectionData(categoryId: Long?, displaySearch: Boolean): List<ChooserSectionData> {
        val data = data()
        return if (!displaySearch || !data.isSearchEnabled() || data.searchItems.isEmpty()) {
            data.items
        } else if (categoryId == null) {
            data.searchItems.values.firstOrNull() ?: emptyList()
        } else if (data.hasCategory(categoryId)) {
            data.searchItems[categoryId]!!
        } else {
            emptyList()
        }
    }

    /**
     * Closes the search message and the loading spinners, then updates the buttons on the UI
     * thread because callers can be off it.
     */
    fun refreshData() {
        listeners.searchListener?.dismiss()
        for (listener in listeners.itemListeners) {
            listener.hideLoadingState()
        }
        activity().runOnUiThread { updateMainButtons() }
    }

    /**
     * Posts ListenerNotifier, which checks isActive again when it runs.
     */
    private fun onCurrentSelectionTitleChanged() {
        if (!isActive) return

        activity().runOnUiThread(ListenerNotifier())
    }

    /**
     * When themes without a price are hidden, the label shows no count. Otherwise the count is
     * fetched asynchronously: accessories always count 0, while shades and themes ask the helper
     * using the cached configuration. An error leaves the label as it was.
     */
    open fun refreshSearchCount() {
        if (ModelConfiguration.isThemeWithoutPriceHidden) {
            updateSearchLabel(null)
        } else {
            subscriptions.subscribe(ChooserSubscriptions.SEARCH_COUNT) {
                val resultCount: Single<Long> = when (chooserType) {
                    ACCESSORIES -> Single.just(0L)
                    SHADES -> ConfiguratorControllerImpl.instance.helper.itemCountAsShades(
                        chooserConfiguration!!,
                        data().configuration()
                    )
                    THEMES -> ConfiguratorControllerImpl.instance.helper.itemCountAsThemes(chooserConfiguration!!)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                }
                resultCount
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateSearchLabel(it)
                    }) { }
            }
        }
    }

    /**
     * A count gives the search text followed by the count in brackets, formatted with the default
     * locale. For example, 12 gives "<search text> (12)". A null count gives the search text
     * alone, and the label goes to the message view and to every navigation.
     */
    fun updateSearchLabel(resultCount: Long?) {
        if (!isActive) return

        val label = resultCount?.let {
            Locale.getDefault().run { String.format(this, "%s (%d)", AppHelpers.getString(this@ChooserControllerImpl, R.string.search), resultCount) }
        } ?: AppHelpers.getString(this, R.string.search)
        listeners.searchListener?.showMessage(label)
        listeners.navigations.forEach { it.setSearchCountLabel(label) }
    }

    /**
     * Runs only with loading info set and isLoading true. onFinish clears isLoading on both
     * success and error so a later request can load again. If a configuration is cached, items are
     * fetched directly. Otherwise the configuration is fetched first and cached, and then the
     * items follow. An empty Maybe turns into an error through toSingle, which ends in the error
     * handler.
     */
    private fun loadData() {
        if (loadingInfo() != null && data().isLoading) {
            val onFinish = { data().isLoading = false }
            for (listener in listeners.itemListeners) {
                listener.showLoadingState()
            }
            val items: Single<ChooserResults> = if (chooserConfiguration != null) {
                getData(isSearchLoad)
            } else {
                val configuration: Maybe<ChooserConfiguration> = if (loadingInfo() != null) {
                    when (chooserType) {
                        ACCESSORIES -> ConfiguratorControllerImpl.instance.helper.configurationForAccessories(loadingInfo()!!, data().configuration())
                        SHADES -> ConfiguratorControllerImpl.instance.helper.configurationForShades(loadingInfo()!!, data().configuration())
                        THEMES -> ConfiguratorControllerImpl.instance.helper.configurationForThemes(loadingInfo()!!)
                        else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                    }
                } else {
                    Maybe.empty()
                }
                // showSearch is reset before each decision so a configuration without searchable
                // sections hides search that an earlier one enabled.
                configuration.flatMapSingle { retrieved ->
                    data().viewConfiguration.showSearch = false
                    chooserConfiguration = retrieved
                    // Search is offered only if enabled and one of the sections supports it
                    if (activity().resources.getBoolean(R.bool.enable_part_chooser_search) &&
                        retrieved.sections.any { it.isSearchEnabled }
                    ) {
                        data().viewConfiguration.showSearch = true
                    }
                    getData(isSearchLoad)
                }.toSingle()
            }
            // Results are applied on the main thread. Items and search panel items are replaced
            // rather than appended, containers get the sections, navigations are told the items
            // are ready, and the selection is refreshed as a non-click event.
            // shouldOpenShadeAutomatically is cleared last, after that event has had its chance to
            // open a shade.
            subscriptions.subscribe(ChooserSubscriptions.DATA) {
                items.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    onFinish()
                    // The loaded sections are what the chooser shows.
                    data().items.clear()
                    data().items.addAll(it.sectionData)
                    data().searchPanelItems.clear()
                    data().searchPanelItems.addAll(it.getSearchItems())
                    chooserConfiguration?.let { configuration -> listeners.containers.forEach { l -> l.onSectionsReady(configuration) } }
                    listeners.navigations.forEach { l -> l.onItemsReady() }
                    refreshSelectionWithSelectionEvent(false)
                    // The shade the first load could open automatically is past.
                    data().shouldOpenShadeAutomatically = false
                }) {
                    onFinish()
                }
            }
        }
    }

    /**
     * Only the shades query uses the surface to fill and the search flag. All branches need
     * chooserConfiguration to be set.
     */
    private fun getData(isSearchLoad: Boolean): Single<ChooserResults> {
        return when (chooserType) {
            ACCESSORIES -> ConfiguratorControllerImpl.instance.helper.itemsAsAccessories(chooserConfiguration!!, data().configuration())
            SHADES -> ConfiguratorControllerImpl.instance.helper.itemsAsShades(chooserConfiguration!!, data().configuration(), data().surfaceToFill, isSearchLoad)
            THEMES -> ConfiguratorControllerImpl.instance.helper.itemsAsTheme(chooserConfiguration!!)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /** The navigation went to [layers]: the presenter, buttons and shade search follow. */
    fun navigationChanged(layers: ArrayList<ChooserNavigationItem>) = onNavigationChangedInternal(layers)

    /** The screens told of the navigation's changes. */
    fun navigationListeners(): List<NavigationListener<ChooserNavigationItem>> =
        listeners.navigations.filterIsInstance<NavigationListener<ChooserNavigationItem>>()

    /**
     * [item] was tapped: it is applied to the chooser's configurations, then shown selected; an
     * item chosen already is taken off (a part) or chosen again (a theme).
     */
    fun itemClicked(item: PartChooserItem) {
        // An item already selected is unloaded if it is a part and reselected otherwise. The
        // selection is then refreshed without a selection event, so no shade chooser opens.
        val data = data()
        if (chooserConfiguration != null && item in selectedParts) {
            if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM) {
                ConfiguratorControllerImpl.instance.helper.unloadItem(item)
            } else {
                ConfiguratorControllerImpl.instance.helper.onItemReSelected(item)
            }
            refreshSelection()
            return
        }
        // The section is the first loaded section that contains the item. None gives an empty
        // section list. The apply-everywhere flag is looked up only when a target instance and a
        // configuration exist, and otherwise stays null.
        val section = data.items.firstOrNull { item in it.items }?.section
        val parentId = loadingInfo()?.targetInstanceId
        val applyEverywhere = if (parentId != null && data.configurations.isNotEmpty()) {
            ConfiguratorControllerImpl.instance.applyEverywhere.isAppliedEverywhere(data.configuration().instanceId(), parentId)
        } else {
            null
        }
        ConfiguratorControllerImpl.instance.helper.loadItem(item, listOfNotNull(section), data.configurations, applyEverywhere)
        // Marked as a user click, so onPartSelected uses openShadeChooserOnFirstClick.
        refreshSelectionWithSelectionEvent(true)
    }

    /**
     * Shows the chooser's items in the view of id [containerId]; they are loaded again when a tab
     * change cleared them.
     */
    fun attach(containerId: Int) {
        // A load is started only when loading info exists and the items were cleared. Otherwise
        // the items already held are shown as they are.
        itemContainer = containerId
        if (loadingInfo() != null && data().items.isEmpty()) {
            data().isLoading = true
            loadData()
        }
    }

    /** Loads the chooser again with the search set. */
    fun applySearch() {
        data().isLoading = true
        loadData()
    }

    /** Goes back to the first layer of the navigation. */
    fun backToTargetList() {
        // The true argument is passed to the data layers' reset, which takes the navigation back
        // to its first layer.
        data().dataLayers?.reset(true)
    }

    /**
     * Clearing the text and the stored results makes targetedSectionData fall back to the plain
     * items. The label count is then fetched again.
     */
    override fun resetSearch() {
        data().shadeSearch()?.text = ""
        data().searchItems.clear()
        refreshSearchCount()
    }

    override fun onSearchButtonClicked() {
        // Only navigations that are ChooserNavigation_Base can toggle search. Other registered
        // navigations are skipped.
        listeners.navigations.filterIsInstance<ChooserNavigation_Base>().forEach { it.toggleSearch() }
    }

    /**
     * The selection event fires only when something is selected, so an empty selection never
     * reaches onPartSelected.
     */
    private fun refreshSelectionWithSelectionEvent(isUserClick: Boolean) {
        val selectedItems = refreshSelection()
        if (!selectedItems.isEmpty()) {
            onPartSelected(selectedItems, false, isUserClick)
        }
    }

    /**
     * Only accessories act, on the first selected item and only when it is an accessory model.
     * Whether its shades open depends on the source: a click uses openShadeChooserOnFirstClick,
     * and a load uses useShadeChooserAsDefault only on the first load. For example, after a
     * restore isFirstLoad is false, so a load never opens shades.
     */
    private fun onPartSelected(selectedParts: List<PartChooserItem>, refresh: Boolean, fromClick: Boolean) {
        when (chooserType) {
            ACCESSORIES -> {
                val accessoryItem = selectedParts.firstOrNull()
                if (accessoryItem != null && accessoryItem.part().partType() === ModelType.accessory) {
                    ConfiguratorControllerImpl.instance.accessoryChosen(
                        accessoryItem.part() as Accessory,
                        refresh,
                        if (fromClick) openShadeChooserOnFirstClick else data().isFirstLoad && useShadeChooserAsDefault
                    )
                }
            }
            SHADES, THEMES -> {
            }
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * Without a cached configuration, nothing is notified and the result is empty. Otherwise the
     * selection is stored in data(), and a title refresh is posted when onPartSelectionChanged
     * returns true and the controller is active. Item views, data layers and containers are then
     * updated.
     */
    override fun refreshSelection(): List<PartChooserItem> {
        val selectedParts: List<PartChooserItem>
        if (chooserConfiguration == null) {
            selectedParts = emptyList()
        } else {
            selectedParts = this.selectedParts
            if (data().onPartSelectionChanged(
                    activity(),
                    chooserType!!,
                    selectedParts
                ) && isActive
            ) {
                activity().runOnUiThread { onCurrentSelectionTitleChanged() }
            }
            for (listener in listeners.itemListeners) {
                listener.showItems(selectedParts)
            }
            data().dataLayers?.refresh()
            listeners.containers.forEach { it.refreshPartSelection() }
        }
        return selectedParts
    }

    /**
     * Clears the content view, but only if the controller is still active when the runnable runs.
     */
    inner class ListenerNotifier : Runnable {

        override fun run() {
            if (isActive) {
                listeners.chooserListener?.clear()
            }
        }
    }

    /**
     * Registry of the listener slots. One object can fill several slots according to the
     * interfaces it implements. The sets ignore repeated registration of the same object, while
     * the single slots keep only the last one registered.
     */
    class ChooserListeners {

        var chooserListener: ContentView? = null
        val itemListeners: MutableSet<ChooserView> = Sets.newHashSet()
        var searchListener: MessageView? = null
        val containers: MutableSet<ChooserContainerListener> = Sets.newHashSet()
        val navigations: MutableSet<ChooserNavigationListener> = Sets.newHashSet()

        fun registerListener(listener: Any) {
            if (listener is ContentView) chooserListener = listener
            if (listener is MessageView) searchListener = listener
            if (listener is ChooserView) itemListeners.add(listener)
            if (listener is ChooserContainerListener) containers.add(listener)
            if (listener is ChooserNavigationListener) navigations.add(listener)
        }
    }

    /**
     * Keys for the two kinds of asynchronous work passed to subscriptions.subscribe.
     */
    private enum class ChooserSubscriptions {
        DATA,
        SEARCH_COUNT
    }
}
