/*
 * Decides which configurator toolbox panel is shown and keeps the top banner, the 3D points of
 * information and configuration, multiselection and the album refresh in step with the project and
 * selection. UI callbacks, 3D selections and project events all lead into setToolbox. setToolbox
 * closes the current toolbox on every registered UI item, records the new one, recomputes the
 * fullscreen state and then opens the new toolbox. A change requested while no UI item is
 * registered is held in pendingToolboxChange, and applyPendingToolboxChange replays it.
 * currentConfigTarget, currentPoi and currentShadeCategories must be set before their toolbox
 * opens, because setToolbox reads them. bindWithController must come first, since it sets the
 * controller and creates the executor used for delayed banner notifications.
 */
package app.configurator.toolbox.target

import app.configuration.chooser.AppContext
import app.configuration.chooser.ConfiguratorControllerExtension
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.toolbox.managers.ConfiguratorButtons
import app.configurator.parts.DialogManager
import app.configurator.state.SavedStateKey
import com.talrerel.osmose.core.controller.app.Controllers
import app.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import app.visualization.Engine3d
import app.visualization.EngineEvents
import app.visualization.events.MultiselectionEvent
import app.visualization.events.UnfocusEvent
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointData
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointMode
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.google.common.collect.Sets
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Acts as a controller extension and a global listener at once; most work runs in controllerOp or
 * controllerUIOp blocks, whose receiver is the controller used as context.
 */
class ConfiguratorUIImpl :
    ConfiguratorControllerExtension(), ConfiguratorUI, ConfiguratorGlobalListener {
    /**
     * Created in bindWithController and shut down and cleared in dispose; updateFullscreenState
     * dereferences it with !! to delay showing the banner, so that path needs a bound instance.
     */
    private var executor: ScheduledExecutorService? = null
    /**
     * Set by onAr3dDisplayed; refreshTopBannerRecap reads it to pick HIDDEN instead of DISPLAYED
     * for an enabled banner.
     */
    private var isArMode = false
    /**
     * Last fullscreen value pushed to the UI items; updateFullscreenState compares against it so
     * an unchanged value sends nothing.
     */
    private var isTopBannerHidden = false
    /**
     * Written through setMultiselectionEnabled, which also mirrors it to the controller's
     * selection, and restored directly by retrieveState.
     */
    override var isMultiselectionEnabled = false
        private set
    override var is3dPaused = false
    /**
     * Whether points of configuration are shown; toggleConfigurationBanner flips it for multiple
     * selections, and saveState/retrieveState carry it.
     */
    private var arePOICEnabled = false
    /**
     * Whether points of information are shown; setPointsOfInformationEnabled returns early when
     * asked for the value it already holds.
     */
    private var arePOIIEnabled = false

    /** Current Point Of Information. It can be null. */
    private var currentPoi: PointOfInformation? = null

    /** Current target which is active for configuration. Can be null. */
    private var currentConfigTarget: ConfigurationToolboxTarget? = null

    /** The current target has been selected from the 3D view. */
    private var currentPoicWasFrom3d = false
    /**
     * Set when POII opens, or when CONFIGURATION opens for a target picked in 3D; the next
     * user-driven change away from POII or CONFIGURATION posts an UnfocusEvent, and the flag is
     * cleared.
     */
    private var shouldUnfocusOnNextToolboxChange = false

    /** Current chooser which is showing the Shade categories. Can be null. */
    private var currentShadeCategories: ConfigurationViewCategoryChooser? = null

    /** Furniture id of the selected configuration; albums are only refreshed when it changes. */
    private var currentAlbumId: Long? = null
    /**
     * Toolbox and userAction flag kept by setToolbox while no UI item exists; each new request
     * replaces the pair, so only the latest one is replayed.
     */
    private var pendingToolboxChange: Pair<ConfiguratorUI.Toolbox, Boolean>? = null

    /** Current toolbox which is being displayed. */
    private var currentToolbox: ConfiguratorUI.Toolbox = ConfiguratorUI.Toolbox.NO_TOOLBOX
    /**
     * Starts DISABLED and is recomputed on every refreshTopBannerRecap call.
     */
    private var topBannerState: ConfiguratorUIListener.TopBannerState = ConfiguratorUIListener.TopBannerState.DISABLED

    override fun currentToolbox(): ConfiguratorUI.Toolbox = currentToolbox

    /**
     * Returns the point set by onPointOfInformationSelected, which the POII toolbox shows.
     */
    override fun currentPoii(): PointOfInformation? = currentPoi

    /** The top banner's state, as last sent to the UI listeners. */
    fun getTopBannerState(): ConfiguratorUIListener.TopBannerState = topBannerState

    /** A new state replaces the one shown: the point of information shown goes with it. */
    override fun beforeNewStateLoad() {
        // Only the point is cleared here; currentToolbox is left as it is, so a later POII request
        // opens nothing until a new point is selected.
        currentPoi = null
    }

    override fun openDialog(dialogType: DialogManager.DialogType) {
        // The dialog is shown through the controller's dialog manager with null as its second
        // argument.
        controllerOp { dialogs.displayDialog(dialogType, null) }
    }
    /**
     * Keys of 3D work in progress; while it holds any entry, updateFullscreenState computes a
     * non-fullscreen state, so the banner stays visible.
     */
    private val background3dOperationsInProgress: MutableSet<String> = Sets.newHashSet()

    /**
     * Registers this instance with the controller and gives it a single-thread scheduler for the
     * delayed banner notifications.
     */
    override fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
        controller.register(this)
        executor = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * The refresh runs only when the banner mode of the selected or single configuration shows the
     * accessory chooser; it rebuilds the recap, which every UI item receives through
     * updateTopBanner.
     */
    fun closeAccessoryChooserOnBanner() {
        controllerOp { val context = this
            val config = context.session.projectState.selectedOrSingle()
            if (TopBannerRecap.bannerMode(config).displayAccessoryChooser) {
                refreshTopBannerRecap(false)
            }
        }
    }

    /**
     * Acts only when the shown toolbox is CONFIGURATION or SHADE_CATEGORY_CHOOSER and the global
     * close-on-configuration-event flag is on; it then hands a ConfigurationApplier bound to this
     * instance to controllerOp.
     */
    private fun closeToolboxOnConfigurationEvent() {
        if (!isToolboxKept(currentToolbox)
            || !ModelConfiguration.isToolboxClosedOnConfigurationEvent
        ) {
            return
        }
        controllerOp(ConfigurationApplier(this))
    }

    /** Closes the toolbox of [context] after a configuration event; [userAction] as [setToolbox] takes it. */
    internal fun internalSetToolbox(context: AppContext, userAction: Boolean) {
        // Always asks for NO_TOOLBOX and uses context.configurator as the controller.
        setToolbox(
            context.configurator,
            ConfiguratorUI.Toolbox.NO_TOOLBOX,
            userAction
        )
    }

    /**
     * The pending pair is read and cleared before it is replayed. If setToolbox still finds no UI
     * item, it stores the pair again, and that new value is not wiped afterwards.
     */
    internal fun applyPendingToolboxChange() {
        controllerOp { val context = this
            val pending = pendingToolboxChange
            pendingToolboxChange = null
            pending?.let { toolboxChange: Pair<ConfiguratorUI.Toolbox, Boolean> ->
                setToolbox(
                    context,
                    toolboxChange.first,
                    toolboxChange.second
                )
            }
        }
    }

    /**
     * Panels are reset only while a toolbox holding configurations is shown;
     * closeToolboxOnConfigurationEvent then decides on its own whether to close it.
     */
    fun resetConfigurationItems() {
        controllerOp { val context = this
            if (isToolboxKept(currentToolbox)) {
                context.uiEntries.panels.forEach { it.reset() }
            }
            closeToolboxOnConfigurationEvent()
        }
    }

    /**
     * With a single selection, opens the CONFIGURATION toolbox on that configuration's in-app
     * target as a non-3D request. Otherwise, for example with two selected items, it flips points
     * of configuration on or off.
     */
    fun toggleConfigurationBanner() {
        controllerOp { val context = this
            if (context.session.projectState.isSingleSelection()) {
                context.session.projectState.selectedOrSingle()
                    ?.let {
                        openTargetConfiguration(
                            ConfigurationToolboxTarget.forInAppConfig(
                                it.instanceId()
                            ), false
                        )
                    }
            } else {
                setPointsOfConfigurationEnabled(!arePOICEnabled)
            }
        }
    }

    /**
     * The toolbox is closed as a user action, so a pending 3D unfocus can fire before the items
     * are deselected.
     */
    fun closeToolboxAndDeselectItems() {
        controllerUIOp { val context = this
            displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
            context.uiEntries.items.forEach { item ->
                item.deselect()
                refreshTopBannerRecap()
            }
        }
    }

    /**
     * Album refresh happens only if the furniture id of the selected or single configuration
     * differs from the last one seen.
     */
    fun refreshAfterFurnitureChange() {
        controllerOp { val context = this
            refreshTopBannerRecap()
            updateAlbumState(context)
        }
    }

    /**
     * Shuts down the executor and unregisters through controllerOp while controller is still set;
     * the album id and the controller are cleared afterwards.
     */
    override fun dispose() {
        executor?.let {
            it.shutdown()
            executor = null
        }
        controllerOp { unregister(this@ConfiguratorUIImpl) }
        currentAlbumId = null
        controller = null
    }

    override fun deselectAllItems() {
        controllerUIOp { val context = this
            context.uiEntries.items.forEach { it.deselect() }
        }
    }

    fun updateMultiselection() {
        controllerOp { val context = this
            // Toggles when the feature is enabled globally, or when multiselection is currently
            // on. With the global flag off and multiselection on, it is switched off; with both
            // off, nothing happens.
            if (ModelConfiguration.isMultiSelectionEnabled || isMultiselectionEnabled) {
                setMultiselection(context, !isMultiselectionEnabled)
            }
        }
    }

    /**
     * Fullscreen means no 3D work in progress and a toolbox flagged isFullscreen; any other case
     * makes the banner visible.
     */
    private fun updateFullscreenState() {
        val newFullscreenState =
            background3dOperationsInProgress.isEmpty() && currentToolbox.isFullscreen
        if (newFullscreenState == isTopBannerHidden) {
            return
        }
        isTopBannerHidden = newFullscreenState
        val hidden = isTopBannerHidden
        // The lambda reads isTopBannerHidden when it runs, not the captured value. If a fullscreen
        // toolbox opens before a delayed "shown" notification fires, that late notification sends
        // true again.
        val notifyListeners = {
            controllerOp { val context = this
                context.uiEntries.items.forEach { it.onTopBannerHiddenChanged(isTopBannerHidden) }
            }
        }
        // Hiding is applied at once, showing waits for the end of the toolbox animation
        if (hidden) {
            notifyListeners()
        } else {
            // The delay is configuratorToolboxAnimDuration in milliseconds, so the banner
            // reappears once the toolbox closing animation has run.
            executor!!.schedule(
                Runnable { notifyListeners() },
                ModelConfiguration.configuratorToolboxAnimDuration,
                TimeUnit.MILLISECONDS
            )
        }
    }

    override fun refreshToolboxState() {
        // Replays a toolbox change held while no UI item was registered.
        applyPendingToolboxChange()
    }

    override fun onAr3dDisplayed() {
        // The toolbox is closed first; isArMode is only recorded here and affects the banner at
        // the next refreshTopBannerRecap.
        controllerOp { val context = this
            displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
            isArMode = context.session.mode3d === Mode3d.AR
        }
    }

    override fun refreshRecap() {
        refreshTopBannerRecap()
    }

    override fun userTutorialShouldOpen() {
        controllerOp { userTutorial.open() }
    }

    override fun userTutorialShouldClose() {
        controllerOp { userTutorial.close() }
    }

    /**
     * Only HIDDEN buttons are displayed and marked DISPLAYED; DISPLAYED and FORCE_DISPLAYED are
     * left unchanged.
     */
    private fun showTopBanner(context: ConfiguratorControllerImpl) {
        val buttons = context.buttons
        when (buttons.state) {
            ConfiguratorButtons.State.HIDDEN -> {
                buttons.display(false)
                buttons.state = ConfiguratorButtons.State.DISPLAYED
            }

            else -> {}
        }
    }

    /**
     * Only stores the flag and mirrors it to the controller's selection when both exist;
     * setMultiselection also notifies the 3D engine and the items.
     */
    override fun setMultiselectionEnabled(isEnabled: Boolean) {
        isMultiselectionEnabled = isEnabled
        controller?.selection?.isMultiSelectionEnabled = isEnabled
    }

    /**
     * Nothing happens when albums are disabled. The id becomes null when nothing is selected: 12
     * then 12 refreshes nothing, while 12 then null refreshes every item's album.
     */
    private fun updateAlbumState(context: ConfiguratorControllerImpl) {
        if (!ModelConfiguration.isConfiguratorAlbumEnabled) {
            return
        }
        val newAlbumId =
            context.session.projectState.selectedOrSingle()?.furniture()?.id()
        val shouldRefreshAlbums = currentAlbumId != newAlbumId
        currentAlbumId = newAlbumId
        if (shouldRefreshAlbums) {
            context.controllerAction { context.uiEntries.items.forEach { it.refreshAlbum() } }
        }
    }

    /**
     * Only DISPLAYED buttons are hidden; FORCE_DISPLAYED buttons stay visible while forced, and
     * HIDDEN ones stay hidden.
     */
    private fun hideTopBanner(context: ConfiguratorControllerImpl) {
        val buttons = context.buttons
        if (buttons.state === ConfiguratorButtons.State.DISPLAYED) {
            buttons.hide()
            buttons.state = ConfiguratorButtons.State.HIDDEN
        }
    }

    /**
     * Writes the three flags and the shown toolbox under the keys retrieveState reads; the point
     * of information and the configuration target are not written.
     */
    internal fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        outState[SavedStateKey.UI_MULTISELECTION_ENABLED] = isMultiselectionEnabled
        outState[SavedStateKey.UI_TOOLBOX] = currentToolbox
        outState[SavedStateKey.UI_POIC_ENABLED] = arePOICEnabled
        outState[SavedStateKey.UI_POII_ENABLED] = arePOIIEnabled
    }

    fun collapseAllItems() {
        controllerUIOp { val context = this
            context.uiEntries.items
                .forEach { it.collapse() }
        }
    }

    /**
     * With isToggleAction true, the state is still computed and sent, but the recap sent with it
     * is null.
     */
    private fun refreshTopBannerRecap(isToggleAction: Boolean = false) {
        controllerOp { val context = this
            val projectState = context.session.projectState
            // DISABLED when the recap feature is off or the banner mode of the selected or single
            // configuration is not enabled; otherwise HIDDEN in AR and DISPLAYED elsewhere.
            topBannerState = if (!ModelConfiguration.isConfiguratorBannerRecapEnabled) {
                ConfiguratorUIListener.TopBannerState.DISABLED
            } else if (TopBannerRecap.bannerMode(projectState.selectedOrSingle()).isBannerEnabled) {
                if (isArMode) ConfiguratorUIListener.TopBannerState.HIDDEN else ConfiguratorUIListener.TopBannerState.DISPLAYED
            } else {
                ConfiguratorUIListener.TopBannerState.DISABLED
            }
            var recap: TopBannerRecap? = null
            // A recap is built only for a non-disabled banner outside a toggle action and when a
            // configuration is selected or single. It covers all selected configurations with the
            // project's price display mode.
            if (topBannerState != ConfiguratorUIListener.TopBannerState.DISABLED && !isToggleAction) {
                val configuration = projectState.selectedOrSingle()
                if (configuration != null) {
                    recap = TopBannerRecap.of(projectState.selectedsOrSingle(), projectState.priceDisplayMode())
                }
            }
            // Copied to a val so the UI lambda captures a fixed value; topBannerState itself is
            // read when that lambda runs.
            val bannerRecap = recap
            controllerUIOp { val uiContext = this
                uiContext.uiEntries.items.forEach { it.updateTopBanner(topBannerState, bannerRecap) }
            }
        }
    }

    /**
     * Updates the flag first, because the posted event reads isMultiselectionEnabled. The event
     * goes to the engine queue with no selection and an empty callback, and the items refresh in a
     * controllerAction.
     */
    private fun setMultiselection(context: ConfiguratorControllerImpl, enabled: Boolean) {
        setMultiselectionEnabled(enabled)
        val events = EngineEvents.instance
        val event = MultiselectionEvent(events.engine)
        event.enabled = isMultiselectionEnabled
        event.selection = null
        event.callback = {}
        events.queue.post(event)
        context.controllerAction { context.uiEntries.items.forEach { it.refreshMultiselection() } }
    }

    /**
     * Closes the current toolbox on every UI item, records and opens the requested one, then may
     * unfocus the 3D view. userAction decides whether that unfocus can happen.
     */
    private fun setToolbox(context: ConfiguratorControllerImpl, toDisplay: ConfiguratorUI.Toolbox, userAction: Boolean) {
        // Keeps the change until a UI listener has been registered
        if (context.uiEntries.items.isEmpty()) {
            pendingToolboxChange = Pair(toDisplay, userAction)
            return
        }
        val previousToolbox = currentToolbox
        // Identity comparison works because toolboxes are enum constants.
        val sameActiveToolbox = toDisplay === previousToolbox
        var hasChanged: Boolean
        // NO_TOOLBOX to NO_TOOLBOX is the only unchanged case. Asking again for a shown toolbox,
        // for example CATALOG, closes it and opens it again, and counts as a change.
        if (toDisplay === currentToolbox && toDisplay === ConfiguratorUI.Toolbox.NO_TOOLBOX) {
            hasChanged = false
        } else {
            // Close the previous Toolbox
            when (currentToolbox) {
                ConfiguratorUI.Toolbox.CATALOG -> {
                    context.uiEntries.items
                        .forEach { it.closeCatalog() }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.CATALOG_REPLACE -> {
                    context.uiEntries.items
                        .forEach { it.closeCatalogReplace() }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.CONFIGURATION -> {
                    // Transparent target config views use the same instance for the same Toolbox
                    if (!sameActiveToolbox || currentConfigTarget?.keepSameView != true) {
                        context.uiEntries.items
                            .forEach { it.closeConfiguration(sameActiveToolbox) }
                        showTopBanner(context)
                    }
                }

                ConfiguratorUI.Toolbox.DATASHEET -> {
                    context.uiEntries.items
                        .forEach { it.closeDatasheet() }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RECAP_ONLY -> {
                    context.uiEntries.items
                        .forEach { it.closeRecap(ConfiguratorUIListener.RecapStyle.NONE) }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RECAP_CART -> {
                    context.uiEntries.items
                        .forEach { it.closeRecap(ConfiguratorUIListener.RecapStyle.CART) }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RECAP_DIRECT_SEND -> {
                    context.uiEntries.items
                        .forEach { it.closeRecap(ConfiguratorUIListener.RecapStyle.DIRECT_SEND) }
                    showTopBanner(context)
                }

                // POII and RALRALIX_TOOLS never hide the top banner when opened, so closing
                // them leaves the banner state unchanged.
                ConfiguratorUI.Toolbox.POII -> context.uiEntries.items
                    .forEach { it.closePointOfInformation() }

                ConfiguratorUI.Toolbox.PROJECT_EDITION -> {
                    context.uiEntries.items
                        .forEach { it.closeProjectEdition() }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.SETTINGS -> {
                    context.uiEntries.items
                        .forEach { it.closeSettings() }
                    showTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RALRALIX_TOOLS -> context.uiEntries.items
                    .forEach { it.closeRalralixTools() }

                ConfiguratorUI.Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    context.uiEntries.items
                        .forEach { it.closeShadeCategoryChooser() }
                    showTopBanner(context)
                }

                else -> {}
            }
            // Any path through the close step counts as a change, even when the closing call was
            // skipped for a kept configuration view.
            hasChanged = true
        }
        // currentToolbox must be updated before updateFullscreenState, which reads its
        // isFullscreen flag.
        currentToolbox = toDisplay
        updateFullscreenState()

        if (currentToolbox !== ConfiguratorUI.Toolbox.NO_TOOLBOX) {
            // Open the new one
            when (currentToolbox) {
                ConfiguratorUI.Toolbox.CATALOG -> {
                    // The last configuration is used as an opening hint only when the hint feature
                    // is on and that configuration has a collection; otherwise the catalogue opens
                    // with no configuration.
                    var openingConfig: Configuration? = null
                    val lastConfig = if (ModelConfiguration.isCatalogOpeningHintEnabled)
                        context.session.projectState.project.lastConfiguration() else null
                    val category: Category?
                    if (lastConfig != null) {
                        if (lastConfig.hasCollection()) {
                            openingConfig = lastConfig
                        }
                        // The cache keeps no category per product: the catalogue opens on its first tab.
                        category = null
                    } else {
                        category = null
                    }
                    context.uiEntries.items
                        .forEach { it.openCatalog(openingConfig, category) }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.CATALOG_REPLACE -> {
                    // Reads the selection from the global configurator controller rather than from
                    // context. If there is no displayable configuration with a collection, nothing
                    // opens and the banner stays as it is.
                    val uniqueConfiguration = (Controllers.configurator() as ConfiguratorControllerImpl)
                        .session.projectState.selectedOrSingle()
                    if (uniqueConfiguration != null && uniqueConfiguration.canBeDisplayed() && uniqueConfiguration.collection() != null
                    ) {
                        context.uiEntries.items
                            .forEach { it.openCatalogReplace(uniqueConfiguration) }
                        hideTopBanner(context)
                    }
                }

                ConfiguratorUI.Toolbox.CONFIGURATION -> {
                    // Requires a target, which openTargetConfiguration stores before asking for
                    // this toolbox.
                    val configToDisplay = currentConfigTarget!!
                    // Transparent config views use the same instance for the same Toolbox
                    if (!sameActiveToolbox) {
                        // Coming from another toolbox clears keepSameView, so the view reuse
                        // applies only to a repeated CONFIGURATION request.
                        configToDisplay.keepSameView = false
                    }
                    val configuration =
                        (Controllers.configurator() as ConfiguratorControllerImpl).session.projectState.findConfiguration(
                            configToDisplay.configInstanceId
                        )
                    if (configuration != null && configuration.canBeDisplayed()) {
                        // Unfocus on the next change follows whether this target was picked in the
                        // 3D view.
                        shouldUnfocusOnNextToolboxChange = currentPoicWasFrom3d
                        context.uiEntries.items
                            .forEach {
                                it.openConfiguration(configuration, configToDisplay)
                            }
                        hideTopBanner(context)
                    }
                }

                ConfiguratorUI.Toolbox.DATASHEET -> {
                    val selectedOrSingle = (Controllers.configurator() as ConfiguratorControllerImpl)
                        .session.projectState.selectedOrSingle()
                    // Without a selected or single configuration nothing opens and the banner is
                    // not hidden.
                    if (selectedOrSingle != null) {
                        context.uiEntries.items
                            .forEach { it.openDatasheet(selectedOrSingle) }
                        hideTopBanner(context)
                    }
                }

                ConfiguratorUI.Toolbox.RECAP_CART -> {
                    context.uiEntries.items
                        .forEach { it.openRecap(ConfiguratorUIListener.RecapStyle.CART) }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RECAP_DIRECT_SEND -> {
                    context.uiEntries.items
                        .forEach { it.openRecap(ConfiguratorUIListener.RecapStyle.DIRECT_SEND) }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RECAP_ONLY -> {
                    context.uiEntries.items
                        .forEach { it.openRecap(ConfiguratorUIListener.RecapStyle.NONE) }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.POII -> {
                    // Requires a point set by onPointOfInformationSelected. The banner is not
                    // hidden for this toolbox, which matches the close branch above.
                    val poi = currentPoi
                    if (poi != null) {
                        shouldUnfocusOnNextToolboxChange = true
                        context.uiEntries.items
                            .forEach { it.openPointOfInformation(poi) }
                    }
                }

                ConfiguratorUI.Toolbox.PROJECT_EDITION -> {
                    context.uiEntries.items
                        .forEach { it.openProjectEdition() }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.SETTINGS -> {
                    context.uiEntries.items
                        .forEach { it.openSettings() }
                    hideTopBanner(context)
                }

                ConfiguratorUI.Toolbox.RALRALIX_TOOLS -> context.uiEntries.items
                    .forEach { it.openRalralixTools() }

                ConfiguratorUI.Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    // Uses the chooser stored by onConfigurationViewSelected; with none stored,
                    // nothing opens.
                    val shadeCategories = currentShadeCategories
                    if (shadeCategories != null) {
                        context.uiEntries.items
                            .forEach { it.openShadeCategoryChooser(shadeCategories) }
                    }
                }

                ConfiguratorUI.Toolbox.NO_TOOLBOX -> TODO()

                else -> {}
            }
            // Opening any toolbox other than NO_TOOLBOX counts as a change.
            hasChanged = true
        }

        // Unfocuses the 3D view once a toolbox opened from it has been left
        if (userAction && hasChanged && shouldUnfocusOnNextToolboxChange) {
            // Only leaving POII or CONFIGURATION posts the UnfocusEvent, and only when the 3D
            // engine is available.
            when (previousToolbox) {
                ConfiguratorUI.Toolbox.POII,
                ConfiguratorUI.Toolbox.CONFIGURATION -> if (Engine3d.isAvailable()) {
                    val events = EngineEvents.instance
                    events.queue.post(UnfocusEvent(events.engine))
                }

                else -> {}
            }
            // Cleared whenever the condition held, so one user change uses up the request.
            shouldUnfocusOnNextToolboxChange = false
        }
    }

    /**
     * Both branches are user actions. Asking for the shown toolbox closes it; any other request
     * replaces it.
     */
    fun toggleToolbox(toolbox: ConfiguratorUI.Toolbox) {
        if (currentToolbox === toolbox) {
            displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
        } else {
            displayToolbox(toolbox)
        }
    }

    /**
     * Marks the change as a user action, which allows the 3D unfocus in setToolbox.
     */
    override fun displayToolbox(toolbox: ConfiguratorUI.Toolbox) {
        controllerOp { val context = this
            setToolbox(
                context,
                toolbox,
                true
            )
        }
    }

    fun onMainConfigurationChanged(configuration: Configuration?) {
        controllerUIOp { val context = this
            // The toolbox closes on a furniture change unless CONFIGURATION is showing a target of
            // this same configuration.
            if (currentToolbox.closeOnFurnitureChange && !keepConfigurationToolbox(
                    configuration
                )
            ) {
                displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
            }
            for (item in context.uiEntries.items) {
                item.refreshBookmarks()
                item.refreshMainConfiguration()
                refreshTopBannerRecap()
            }
            // Album state is compared after all items have been refreshed.
            updateAlbumState(context)
        }
    }

    fun onProjectChanged(entireProjectChange: Boolean) {
        controllerUIOp { val context = this
            // A whole-project change closes the toolbox. If PROJECT_EDITION was open and the new
            // project is saved for the user, PROJECT_EDITION is opened again.
            if (entireProjectChange) {
                val previousToolbox = currentToolbox
                displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
                if (previousToolbox === ConfiguratorUI.Toolbox.PROJECT_EDITION &&
                    (Controllers.configurator() as ConfiguratorControllerImpl)
                        .session.projectState.project.isSavedForUser()
                ) {
                    displayToolbox(ConfiguratorUI.Toolbox.PROJECT_EDITION)
                }
            }
            // Each item refreshes its project and title, and the banner recap is refreshed on each
            // pass.
            for (item in context.uiEntries.items) {
                item.refreshProject()
                refreshTopBannerRecap()
                item.refreshProjectTitle()
            }
        }
    }

    fun configureShades() {
        controllerOp { val context = this
            // Needs both a single selection and separated in-app configuration; otherwise nothing
            // opens.
            if (context.session.projectState.isSingleSelection() &&
                ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
            ) {
                context.session.projectState.selectedOrSingle()?.let {
                    openTargetConfiguration(ConfigurationToolboxTarget.forShadeInAppConfig(it), false)
                }
            }
        }
    }

    fun configureAccessories() {
        controllerOp { val context = this
            // Same conditions as configureShades, but the target is built for accessories.
            if (context.session.projectState.isSingleSelection() &&
                ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
            ) {
                context.session.projectState.selectedOrSingle()?.let {
                    openTargetConfiguration(ConfigurationToolboxTarget.forAccessoriesInAppConfig(it), false)
                }
            }
        }
    }

    fun setPointsOfInformationEnabled(enabled: Boolean, notify3D: Boolean = true) {
        // Because && binds tighter than ||, this returns when the engine is missing and notify3D
        // is true, or when the state is unchanged. With notify3D false, only the UI groups are
        // updated.
        if (!Engine3d.isAvailable() && notify3D || arePOIIEnabled == enabled) {
            return
        }
        controllerOp { val context = this
            arePOIIEnabled = enabled
            if (enabled) {
                // Hide other POI types
                setPointsOfConfigurationEnabled(false, notify3D)
                var mainConfig = context.session.projectState.selectedOrSingle()
                // A room is not used as the main configuration, and with none the engine receives
                // -1 as the instance id.
                if (mainConfig != null && mainConfig.isRoom) {
                    mainConfig = null
                }
                context.uiEntries.groups.forEach { it.setPointsOfInformationDisplayed(true) }
                if (notify3D) {
                    Engine3d.showPointsOfInformation(PointsOfInformationErrorHandler(this@ConfiguratorUIImpl, notify3D), {}, mainConfig?.instanceId() ?: -1L, true)
                }
            } else {
                if (notify3D) {
                    Engine3d.showPointsOfInformation(ErrorLogger, {}, -1L, false)
                }
                context.uiEntries.groups.forEach { it.setPointsOfInformationDisplayed(false) }
            }
        }
    }

    /** Shows the points of information, or hides them when they show. */
    fun togglePointsOfInformation() = setPointsOfInformationEnabled(!arePOIIEnabled)

    /**
     * Unlike setPointsOfInformationEnabled, this method does not skip repeated values, so each
     * call re-issues the engine request when notify3D is true.
     */
    fun setPointsOfConfigurationEnabled(enabled: Boolean, notify3D: Boolean = true) {
        if (!Engine3d.isAvailable() && notify3D) {
            return
        }
        controllerOp { val context = this
            arePOICEnabled = enabled
            if (enabled) {
                // Hide other POI types
                setPointsOfInformationEnabled(false, notify3D)
                context.uiEntries.groups.forEach { it.setPointsOfConfigurationDisplayed(true) }
                val mainConfig = context.session.projectState.selectedOrSingle()
                // With no selected or single configuration, the groups show points of
                // configuration but the engine is not asked to display any.
                if (mainConfig != null && notify3D) {
                    Engine3d.showPointsOfConfiguration(ErrorRecoveryHandler(this@ConfiguratorUIImpl, notify3D), {}, mainConfig.instanceId(), -1L, true)
                }
            } else {
                if (notify3D) {
                    Engine3d.showPointsOfConfiguration(ExceptionLogger, {}, -1L, -1L, false)
                }
                context.uiEntries.groups.forEach { it.setPointsOfConfigurationDisplayed(false) }
            }
        }
    }

    /**
     * The map must hold the three flags saveState writes, since each is cast to a non-null
     * Boolean. They are restored directly, without engine calls or mirroring to the selection.
     */
    internal fun retrieveState(savedState: Map<SavedStateKey, Serializable>?) {
        if (savedState != null) {
            isMultiselectionEnabled = savedState[SavedStateKey.UI_MULTISELECTION_ENABLED] as Boolean
            arePOICEnabled = savedState[SavedStateKey.UI_POIC_ENABLED] as Boolean
            arePOIIEnabled = savedState[SavedStateKey.UI_POII_ENABLED] as Boolean
            val savedToolbox = savedState[SavedStateKey.UI_TOOLBOX] as ConfiguratorUI.Toolbox?
            if (savedToolbox != null) {
                // Opened again with its views, or kept pending until a UI listener registers.
                controllerOp { setToolbox(this, savedToolbox, false) }
            }
        }
    }

    /**
     * A Zone maps to shades and an AssemblyLocation to accessories; any other base target throws.
     * The views are kept for a repeated CONFIGURATION request, and the request is not marked as
     * coming from 3D.
     */
    override fun onConfigurableTargetSelected(target: ConfigurableTarget<*>) {
        controllerOp {
            val location = target.baseTarget
            val modifiableType: Modifiable.ModifiableType
            val type: ConfigurationToolboxTarget.ConfigToolboxTargetType
            when (location) {
                is Zone -> {
                    modifiableType = Modifiable.ModifiableType.SHADES
                    type =
                        ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES
                }

                is AssemblyLocation -> {
                    modifiableType = Modifiable.ModifiableType.ACCESSORIES
                    type =
                        ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES
                }

                else -> throw IllegalArgumentException("Unsupported target " + target.baseTarget)
            }
            val configuration = target.configuration
            val instance = target.mainInstance()
            openConfigurationFor(configuration, instance, modifiableType, type, true, false)
        }
    }

    /**
     * Dispatches on the view type. Views of types not listed below are ignored.
     */
    override fun onConfigurationViewSelected(view: ConfigurationViewItem) {
        if (view is ConfigurationViewAccessoryChooser) {
            val selected: BasePart<*>? = view.targetedAccessory
            // An accessory chooser with no targeted accessory shows the points of configuration
            // instead of opening a toolbox.
            if (selected == null) {
                setPointsOfConfigurationEnabled(true, true)
                return
            }
            val configuration: Configuration = view.configuration
            val instance: PartInstance = selected.relationship()
            val modifiableType = Modifiable.ModifiableType.ACCESSORIES
            val type: ConfigurationToolboxTarget.ConfigToolboxTargetType =
                ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES
            openConfigurationFor(configuration, instance, modifiableType, type, false, false)
        } else if (view is ConfigurationViewCategoryChooser) {
            // Stored before the toolbox opens, because setToolbox reads it in the
            // SHADE_CATEGORY_CHOOSER branch.
            currentShadeCategories = view
            displayToolbox(ConfiguratorUI.Toolbox.SHADE_CATEGORY_CHOOSER)
        } else if (view is ConfigurationViewPart) {
            val part = view
            val modifiableType: Modifiable.ModifiableType
            val type: ConfigurationToolboxTarget.ConfigToolboxTargetType
            // A shade part maps to shades; every other part type maps to accessories.
            if (part.part.partType() === ModelType.shade) {
                modifiableType = Modifiable.ModifiableType.SHADES
                type =
                    ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES
            } else {
                modifiableType = Modifiable.ModifiableType.ACCESSORIES
                type =
                    ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES
            }
            val configuration: Configuration = part.configuration
            val instance: PartInstance = part.part.relationship()
            openConfigurationFor(configuration, instance, modifiableType, type, false, false)
        } else if (view is ConfigurationViewProductChooser) {
            displayToolbox(ConfiguratorUI.Toolbox.CATALOG_REPLACE)
        }
    }

    /**
     * Builds a config point for one part location and opens it like a point picked in the view.
     */
    private fun openConfigurationFor(
        configuration: Configuration, instance: PartInstance, modifiableType: Modifiable.ModifiableType,
        toolboxTargetType: ConfigurationToolboxTarget.ConfigToolboxTargetType, keepSameView: Boolean, isFromMainPoic: Boolean,
    ) {
        val targetsFor3D = instance.location().targetsFor3D
        val paths: MutableList<String> = ArrayList()
        val mode: ConfigPointMode
        // Shades take mode SHADE with no paths. Accessories take REPLACE with one empty path per
        // 3D target, so three targets give three empty strings.
        if (modifiableType === Modifiable.ModifiableType.SHADES) {
            mode = ConfigPointMode.SHADE
        } else {
            // One empty path for each 3D target of an accessory
            mode = ConfigPointMode.REPLACE
            for (targetFor3D in targetsFor3D) paths.add("")
        }
        // The screen position and 3D position are zero vectors and the rotation is a default
        // quaternion; only the targets, parent id, configuration id and mode come from the inputs.
        val configPointData = ConfigPointData(
            targetsFor3D, paths, "", instance.location().parentId, configuration.instanceId(),
            Vector2(), false, Vector3(), Quaternion(), mode
        )
        val target: ConfigurationToolboxTarget = ConfigurationToolboxTarget.fromConfigPoint(
            configPointData, toolboxTargetType, keepSameView
        )
        openTargetConfiguration(target, isFromMainPoic)
    }

    override fun onBannerShadeCategorySelected(category: ShadeCategory) {
        controllerOp { val context = this
            // The category is stored on the session before the banner refresh reads it; the
            // toolbox may then close.
            val configuration = context.session
            configuration.selectedShadeCategory = category
            refreshTopBannerRecap()
            closeToolboxOnConfigurationEvent()
        }
    }

    override fun onPointOfConfigurationSelected(point: ConfigPointData, isFromMainPoic: Boolean) {
        // A point picked in the view never keeps the same view and uses the generic config point
        // type.
        val target: ConfigurationToolboxTarget = ConfigurationToolboxTarget.fromConfigPoint(
            point,
            ConfigurationToolboxTarget.ConfigToolboxTargetType.TARGET_CONFIG_POINT, false
        )
        openTargetConfiguration(target, isFromMainPoic)
    }

    /**
     * Opens the configuration toolbox for the given target, or removes the accessories for a delete point.
     *
     * @param toolboxTarget     Target config Point, or its equivalent.
     * @param requestorIs3dView Indicates that the target has been selected from the 3D view.
     */
    private fun openTargetConfiguration(toolboxTarget: ConfigurationToolboxTarget, requestorIs3dView: Boolean) {
        // The target and its origin are stored before the configuration check, so they change even
        // when the configuration is missing or cannot be displayed.
        controllerOp { val context = this
            currentConfigTarget = toolboxTarget
            currentPoicWasFrom3d = requestorIs3dView
            val mainConfiguration = (Controllers.configurator() as ConfiguratorControllerImpl)
                .session.projectState.findConfiguration(toolboxTarget.configInstanceId)
            if (mainConfiguration == null || !mainConfiguration.canBeDisplayed()) {
                return@controllerOp
            }
            // Targets without a config point always open CONFIGURATION; targets with one need a
            // mode, which chooses what happens.
            if (toolboxTarget.type.usesConfigPoint) {
                val point = toolboxTarget.configPointData!!
                when (point.mode!!) {
                    ConfigPointMode.SHADE,
                    ConfigPointMode.REPLACE,
                    ConfigPointMode.ADD,
                    ConfigPointMode.POI_CLASSIC -> setToolbox(
                        context,
                        ConfiguratorUI.Toolbox.CONFIGURATION,
                        false
                    )

                    // A delete point opens no toolbox. Each accessory on the point's instance and
                    // anchors is removed from the main configuration.
                    ConfigPointMode.DELETE -> {
                        val anchors =
                            PartInstance.PartTarget.from(point.targets)
                        val itAcc: Iterator<*> =
                            mainConfiguration.accessoriesOnLocation(point.instanceId, anchors).iterator()
                        while (itAcc.hasNext()) {
                            val accessory = itAcc.next() as Accessory
                            context.removeAccessory(mainConfiguration.instanceId(), accessory, false)
                        }
                    }

                    else -> {}
                }
            } else {
                setToolbox(context, ConfiguratorUI.Toolbox.CONFIGURATION, false)
            }
        }
    }

    override fun onPointOfInformationSelected(poi: PointOfInformation?) {
        // Stored before the controllerOp, which reads it. A non-null point opens POII as a
        // non-user change. Null closes through displayToolbox, a user action that can unfocus the
        // 3D view.
        currentPoi = poi
        controllerOp { val context = this
            if (currentPoi != null) {
                setToolbox(context, ConfiguratorUI.Toolbox.POII, false)
            } else {
                displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
            }
        }
    }

    override fun onEffectResultChanged(file: File?) {
        controllerOp { val context = this
            // Every item shows the given file, or hides the effect result when the file is null.
            for (item in context.uiEntries.items) {
                if (file != null) {
                    item.showEffectResult(file)
                    continue
                }
                item.hideEffectResult()
            }
        }
    }

    /**
     * Skipped when bookmarks are disabled. Items refresh only if a listed furniture id is used by
     * a basic configuration: ids [5, 9] against a project using 9 refresh them, and [5] alone does
     * not.
     */
    override fun onBookmarkStateChanged(furnitureIds: List<Long>) {
        if (!ModelConfiguration.isBookmarksEnabled) {
            return
        }
        controllerUIOp { val context = this
            var isInProject = false
            for (configuration in context.session.projectState.project.basicConfigurations()) {
                if (furnitureIds.contains(configuration.furniture().id())) {
                    isInProject = true
                    break
                }
            }
            if (isInProject) {
                context.uiEntries.items.forEach { it.refreshBookmarks() }
            }
        }
    }

    override fun closeConfiguratorTopView(vararg toIgnore: ConfiguratorUI.Toolbox): Boolean {
        // Treats the click as a user action and allows the 3D unfocus.
        return closeConfiguratorTopView(true, true, *toIgnore)
    }

    /**
     * Handles an empty click in priority order: an item consuming it, the tutorial closing on user
     * action, clearing the point of information, closing the toolbox, and finally a user-only item
     * consumption. It returns true when one of these handled the click.
     */
    fun closeConfiguratorTopView(
        isUserAction: Boolean,
        enablePoiUnfocus: Boolean,
        vararg toIgnore: ConfiguratorUI.Toolbox
    ): Boolean {
        val closed = controllerOp { val context = this
            // A UI listener may handle the empty click itself
            if (context.uiEntries.items.any { it.consumeEmptyClick() }) {
                return@controllerOp true
            }
            if (isUserAction && context.userTutorial.close()) {
                return@controllerOp true
            }
            if (currentPoi != null) {
                onPointOfInformationSelected(null)
                return@controllerOp true
            }
            val ignored = mutableListOf(*toIgnore)
            // NO_TOOLBOX is always ignored, so having no toolbox does not count as closing one.
            ignored.add(ConfiguratorUI.Toolbox.NO_TOOLBOX)
            // An internal click closes only toolboxes flagged closeOnInternalEmptyClic. For
            // example, with CATALOG not flagged, an internal click changes nothing here.
            if (!ignored.contains(currentToolbox) && (isUserAction || currentToolbox.closeOnInternalEmptyClic)) {
                setToolbox(context, ConfiguratorUI.Toolbox.NO_TOOLBOX, enablePoiUnfocus)
                return@controllerOp true
            }
            isUserAction && context.uiEntries.items.any { it.consumeUserEmptyClick() }
        }
        // controllerOp gives a nullable result, and null is reported as not closed.
        return closed ?: false
    }

    /**
     * While FORCE_DISPLAYED, hideTopBanner leaves the buttons visible. Releasing the force sets
     * DISPLAYED without hiding, so buttons forced from HIDDEN stay shown afterwards.
     */
    override fun forceButtonDisplay(display: Boolean) {
        controllerOp { val context = this
            val buttons = context.buttons
            if (display) {
                if (buttons.state === ConfiguratorButtons.State.HIDDEN) {
                    buttons.display(true)
                }
                buttons.state = ConfiguratorButtons.State.FORCE_DISPLAYED
            } else if (buttons.state === ConfiguratorButtons.State.FORCE_DISPLAYED) {
                buttons.state = ConfiguratorButtons.State.DISPLAYED
            }
        }
    }

    override fun closeDialog(dialogType: DialogManager.DialogType) {
        controllerOp { dialogs.closeDialog(dialogType) }
    }

    /**
     * True only while CONFIGURATION is showing a target whose configInstanceId equals the given
     * configuration's instance id; a null configuration gives false.
     */
    fun keepConfigurationToolbox(selectedConfiguration: Configuration?): Boolean {
        var keep = false
        if (selectedConfiguration != null && currentToolbox === ConfiguratorUI.Toolbox.CONFIGURATION) {
            val target = currentConfigTarget
            if (target != null && target.configInstanceId == selectedConfiguration.instanceId()) {
                keep = true
            }
        }
        return keep
    }

    companion object {
        /**
         * True for CONFIGURATION and SHADE_CATEGORY_CHOOSER, the toolboxes that hold configuration
         * panels; resetConfigurationItems and closeToolboxOnConfigurationEvent depend on it.
         */
        fun isToolboxKept(activeToolbox: ConfiguratorUI.Toolbox): Boolean {
            return toolboxesWithConfigurations.contains(activeToolbox)
        }

        private val toolboxesWithConfigurations: List<ConfiguratorUI.Toolbox> = listOf(
            ConfiguratorUI.Toolbox.CONFIGURATION,
            ConfiguratorUI.Toolbox.SHADE_CATEGORY_CHOOSER
        )
    }
}
