package app.configuration.chooser

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import app.sender.ViewHelper
import app.configurator.capture.effect.WhitePageEditor
import app.configurator.launch.ConfigurationLoader
import app.configurator.launch.ConfiguratorLauncher
import app.configurator.launch.SubscriptionHelper
import app.configurator.parts.DialogManager
import app.configurator.parts.PartsRemovalMachine
import app.configurator.parts.PartsRemovalState
import app.configurator.parts.PartsRemover
import app.configuration.chooser.panel.InfoPanel
import app.project.state.ConfiguratorState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.configurator.state.SavedStateKey
import app.configurator.toolbox.managers.ConfiguratorButtons
import app.configurator.toolbox.managers.UserTutorial
import app.configurator.toolbox.target.ConfiguratorUI
import app.configurator.toolbox.target.ConfiguratorUIImpl
import app.core.events.ProcessingEvent
import com.talrerel.osmose.core.controller.application.ControllerAppHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.project.actions.ProjectActions
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import app.item.factory.ConfiguratorSettings
import app.item.factory.DataLayer
import app.project.state.ProjectState
import app.registry.ConfiguratorRegistry
import app.visualization.ArModeSwitch
import app.visualization.Engine3d
import app.visualization.editing.SceneEditor
import com.talrerel.osmose.android.activities.fragments.dialogs.InformationDialog
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.server.Accessory
import app.visualization.models.ModelDescriptor
import app.configurator.parts.ModelParameterLoader
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.controller.controllers.configurator.ui.ConfigurationToolbox
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The configurator: it keeps the project shown ([session]), loads the states the launcher hands
 * it, runs the user's inputs, and tells its screen (the listeners) of each change. It hosts the
 * [ConfiguratorControllerExtension]s (the dialogs among them), each joined through
 * [ConfiguratorControllerExtension.bindWithController]. There is one, [instance], for the
 * application: the configurator outlives its screens.
 */
class ConfiguratorControllerImpl private constructor() : ConfiguratorController, AppContext {

    override val session = ConfiguratorContext()
    override val selection = AppContext.Selection()
    override val displayedState = AppContext.DisplayedState()

    @Volatile
    override var loadState = PartsRemovalMachine.LoadState.IDLE
        private set

    override val dialogs = DialogManager()

    /** Builds what the part chooser shows, in the mode its preload picks, and applies the items chosen. */
    val helper = ConfiguratorHelperImpl(ConfiguratorHelperPreloadImpl())
    /** The toolboxes, the top banner, the multi-selection and the points shown in the scene. */
    val ui = ConfiguratorUIImpl()
    override val toolbox = ConfigurationToolbox(ui)

    /** The screens, as the toolboxes reach them. */
    val uiEntries = UiEntries { listeners }

    /** The buttons of the screens, as the toolboxes hide and show them. */
    val buttons = ConfiguratorButtons { listeners }

    /** The user's tutorial. */
    val userTutorial = UserTutorial(session) { listeners }

    /** The configurator's own parts that follow its changes (the toolboxes among them). */
    private val globalListeners = CopyOnWriteArrayList<app.listeners.ConfiguratorGlobalListener>()

    /** The screenshots, taken with the photo button. */
    val screenshot = ConfiguratorScreenshotImpl()

    /** The white page photo tool, from "New photo". */
    val whitePage = WhitePageEditor()

    override val screenshots = object : ConfiguratorController.Screenshots {
        override fun lastScreenshot(): File? = screenshot.fileIfValid()
    }

    override val screenshotOverlay = ScreenshotOverlay(dialogs)
    override val productLists = ProductLists()
    override val tasks = RenderTasks()
    override val progress = ProcessingProgress(dialogs)
    override val projectActions: ProjectActions
        get() = DataLayer.AppContext.projectActions()

    override var openingTime: Long = 0L

    /** The configurator's settings. */
    val settings: ConfiguratorSettings
        get() = DataLayer.AppContext.settings()

    /** The 3D mode the configurator was last in, kept with the screen's state. */
    var lastMode: Mode3d? = null
        private set

    /** Publishes the 3D mode to the configurator's state. */
    val modePublisher = ModePublisher()

    private val listeners = CopyOnWriteArrayList<Any>()
    override val subscriptions = SubscriptionHelper()
    private val mainHandler = Handler(Looper.getMainLooper())

    override val state: ConfiguratorContext
        get() = session

    override val isLoaded: Boolean
        get() = loadState == PartsRemovalMachine.LoadState.LOADED

    /** Whether a screen shows the configurator now. */
    val isConfiguratorContext: Boolean
        get() = listeners.isNotEmpty()

    /** The jobs that save the lines drawn on a capture and reload what the scene displays. */
    private val jobs = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    init {
        listOf<ConfiguratorControllerExtension>(dialogs, helper, screenshot, ui, whitePage).forEach { it.bindWithController(this) }
        jobs.launch { Displayed3dSaveJob(this@ConfiguratorControllerImpl, ControllerAppHolder.get()).run() }
        jobs.launch { Displayed3dReloadJob(this@ConfiguratorControllerImpl, ControllerAppHolder.get()).run() }
        Engine3d.selectionChanges.subscribe(SelectionChangeConsumer(this))
        Engine3d.configPointTaps.subscribe { ui.onPointOfConfigurationSelected(it, true) }
        DataLayer.AppContext.applicationController().bookmarkNotifier.changes.subscribe(ui::onBookmarkStateChanged)
    }

    /** The screen is being made: its dialogs may show. */
    override fun prepare() {
        displayedState.setDestroyed(false)
        dialogs.started = true
    }

    /**
     * Tells [listener] of the configurator's changes from now on; a screen that joins while a
     * project is shown is told of its mode and shown the project, once its view is laid out.
     */
    override fun addListener(listener: Any) {
        if (listener !in listeners) {
            listeners.add(listener)
            globalListeners.forEach { it.refreshToolboxState() }
            if (isLoaded) mainHandler.post { whenLaidOut(listener) { if (listener in listeners) showLoadedTo(listener) } }
        }
    }

    /** Runs [action] once the view of [listener], a screen, is laid out; at once for other listeners. */
    private fun whenLaidOut(listener: Any, action: () -> Unit) {
        val view = (listener as? Fragment)?.view
        if (view != null && !view.isLaidOut) ViewHelper.runWhenLaidOut(view, action) else action()
    }

    /** Tells [listener] of the mode and the project shown, then that they are displayed. */
    private fun showLoadedTo(listener: Any) {
        (listener as? ConfiguratorGlobalListener)?.on3DmodeChanged()
        refreshScreens()
        (listener as? ConfiguratorGlobalListener)?.on3DmodeDisplayed()
    }

    /**
     * Stops telling [listener]; once no screen is left, the renderer stops and the project shown is
     * let go, so that the next opening starts afresh.
     */
    override fun removeListener(listener: Any) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            ArModeSwitch.leave()
            Engine3d.reset()
            displayedState.setDestroyed(true)
            dialogs.started = false
            subscriptions.unsubscribeAll()
            loadState = PartsRemovalMachine.LoadState.IDLE
            session.projectState.clear(false)
            // The toolbox open goes with the screens; a screen made again restores its own.
            ui.displayToolbox(ConfiguratorUI.Toolbox.NO_TOOLBOX)
        }
    }

    /** Has [listener], one of the configurator's own parts, follow its changes. */
    fun register(listener: app.listeners.ConfiguratorGlobalListener) {
        globalListeners.addIfAbsent(listener)
    }

    /** Stops [listener] following the configurator's changes. */
    fun unregister(listener: app.listeners.ConfiguratorGlobalListener) {
        globalListeners.remove(listener)
    }

    /** Runs [block], a change of the screens, on the main thread. */
    fun controllerAction(block: () -> Unit) = runOnUi(block)

    /**
     * Tells the screens that the part chooser chose [accessory] (or, with [refresh], showed it
     * selected again): its shades are offered, and shown at once when [openShades].
     */
    @Suppress("UNUSED_PARAMETER")
    fun accessoryChosen(accessory: Accessory, refresh: Boolean, openShades: Boolean) {
        for (listener in listeners.filterIsInstance<ConfiguratorConfigurationListener>()) {
            listener.updateShadesForAccessory(accessory)
            if (openShades) listener.displayShadesForAccessory(accessory)
        }
    }

    /** Runs [block] on the main thread: at once when called there, else posted to it. */
    fun runOnUi(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Shows [state] in [mode3d], before the renderer starts: the configurator's screen opens on the
     * current screen when none shows it, with the loading dialog while the state loads. [onLoaded]
     * runs once the state is loaded.
     */
    fun loadStateWithMode(mode3d: Mode3d, state: ProjectState, onLoaded: (() -> Unit)?) {
        if (!isConfiguratorContext) {
            val screen = ConfiguratorRegistry.holder.get().configurator
                ?: throw IllegalStateException("No screen to show the configurator on")
            screen.showConfigurator()
        }
        // The loading dialog shows while the state loads; loadState closes it.
        dialogs.displayLoadingDialog(mode3d, null)
        modePublisher.setMode(mode3d)
        loadState(state)
        onLoaded?.invoke()
    }

    /**
     * Shows [state]: a clean load replaces the project shown, any other adds its configurations
     * to it or removes some, as its load mode says. The screen is then brought up to date.
     */
    fun loadState(state: ProjectState) {
        loadState = PartsRemovalMachine.LoadState.LOADING
        if (state.loadMode.isClean) {
            state.copyInto(session.projectState)
        } else {
            state.startUpdateWith(session.projectState, false)
        }
        // A project shown on a capture goes in the capture's mode; one without leaves the capture modes.
        (state.mode3d ?: session.projectState.project.environment().currentBaseCapture()?.associated3dMode()
            ?: Mode3d.VIEWER.takeIf { state.loadMode.isClean && session.mode3d.displayCapture() })?.let(modePublisher::setMode)
        session.projectState.loadMode = ProjectState.LoadMode.IDLE
        showInScene()
        loadState = PartsRemovalMachine.LoadState.LOADED
        dialogs.setLoadingFinished()
        runOnUi {
            refreshScreens()
            listeners.filterIsInstance<ConfiguratorGlobalListener>().forEach { it.on3DmodeDisplayed() }
        }
    }

    /**
     * Has the 3D scene show the configurations of the project shown: those no longer shown leave
     * it, and each new one is loaded from its structure's "model" document.
     */
    private fun showInScene() {
        val configurations = session.projectState.project.allConfigurations()
        Engine3d.objects.keys.retainAll(configurations.map { it.instanceId() }.toSet())
        for (configuration in configurations) {
            if (configuration.instanceId() in Engine3d.objects || !configuration.hasFurniture()) continue
            // The catalogue's download leaves the model documents on the server: fetched here. A
            // parametric configuration's sizes, marker and axes fill its model's load request.
            val loader = ModelParameterLoader()
            val preload = configuration.structure()?.let { loader.create(it, configuration.furniture().name()) }
                ?.let { if (configuration.hasParametricInformation()) loader.configure(it, configuration) else it }
            SceneEditor.loadModel(configuration.instanceId(), configuration.furniture().name(), preload?.descriptor ?: ModelDescriptor(null))
        }
    }

    /** Brings the buttons and the top bar of the screens up to date with the project shown. */
    internal fun refreshScreens() {
        listeners.filterIsInstance<ConfiguratorButtonsListener>().forEach {
            it.updateConfigRelatedButtons()
            it.updateProjectRelatedButtons()
        }
        globalListeners.forEach { it.refreshRecap() }
    }

    /**
     * Runs the user's [input]: the next and previous products are shown here, the project's edit
     * and room buttons start drawing the room, the multi-selection, the points of configuration
     * and the dimensions are switched, the product shown is reset, and the catalogue, replacement,
     * datasheet and configuration toolboxes toggled; the other inputs go to the screen.
     */
    fun onInput(input: Inputs) {
        val shown = session.projectState.selectedOrSingle()
        when {
            input == Inputs.NEXT_PRODUCT && shown != null ->
                ConfiguratorLauncher.displayNextConfiguration(subscriptions, shown.furniture(), errorConsumer)
            input == Inputs.PREVIOUS_PRODUCT && shown != null ->
                ConfiguratorLauncher.displayPreviousConfiguration(subscriptions, shown.furniture(), errorConsumer)
            input == Inputs.PROJECT_EDIT || input == Inputs.PROJECT_CREATE_ROOM -> runOnUi { SceneEditor.drawRoom() }
            input == Inputs.SCREENSHOT ->
                screenshot.takeScreenshot(CaptureHelper.ScreenshotType.PROJECT_SCREENSHOT, input)
            input == Inputs.MULTI_SELECTION -> ui.updateMultiselection()
            // The products selected leave the project and the scene.
            input == Inputs.REMOVE_FURNITURE && session.projectState.selectedIds().isNotEmpty() -> {
                loadState(ProjectState().also { session.projectState.startRemovingWith(it, session.projectState.selectedIds()) })
                selection.select(emptyList(), true)
            }
            input == Inputs.POIC -> ui.toggleConfigurationBanner()
            input == Inputs.POII -> ui.togglePointsOfInformation()
            // The prices show with their eco-tax, or as they are: the screens follow.
            input == Inputs.PRICE_TOGGLE -> {
                session.projectState.priceDisplay =
                    if (Model.rawPriceDisplay(session.projectState.priceDisplay)) Model.PriceDisplayMode.WITH_ECOTAX else Model.PriceDisplayMode.RAW
                listeners.filterIsInstance<ConfiguratorButtonsListener>().forEach { it.updatePriceToggle() }
            }
            input == Inputs.ADD_FURNITURE -> ui.toggleToolbox(ConfiguratorUI.Toolbox.CATALOG)
            input == Inputs.REPLACE_FURNITURE -> ui.toggleToolbox(ConfiguratorUI.Toolbox.CATALOG_REPLACE)
            input == Inputs.DATASHEET -> ui.toggleToolbox(ConfiguratorUI.Toolbox.DATASHEET)
            input == Inputs.CONFIGURE_SHADES -> ui.configureShades()
            input == Inputs.CONFIGURE_ACCESSORIES -> ui.configureAccessories()
            input == Inputs.PROJECT_CREATE_CAPTURE -> whitePage.openCamera()
            input == Inputs.WHITEPAGE_TAKE_PHOTO -> whitePage.shoot()
            input == Inputs.WHITEPAGE_RETAKE_PHOTO -> whitePage.retake()
            input == Inputs.WHITEPAGE_FINALIZE -> whitePage.finalizeCapture()
            input == Inputs.WHITEPAGE_CANCEL -> whitePage.cancel()
            input == Inputs.DIMENSIONS -> runOnUi { Engine3d.showDimensions(!Engine3d.dimensionsShown) }
            // The product shown goes back to the configuration its "Display in 3D" loads, in its place.
            input == Inputs.RESET && shown != null -> {
                ui.resetConfigurationItems()
                ConfigurationLoader.load(
                    shown.furniture().id(), if (shown.hasParametricInformation()) shown.parametricInformation() else null, subscriptions,
                    Consumer { ConfiguratorLauncher.replaceConfiguration(subscriptions, shown, it, errorConsumer) }, errorConsumer
                )
            }
            else -> listeners.filterIsInstance<ConfiguratorInputsListener>().forEach { it.onInput(input) }
        }
    }

    /** Tells the screens that the AR session's state changed (its tracking, or the product placed). */
    fun arStateChanged() {
        runOnUi { listeners.filterIsInstance<ConfiguratorContextualEventsListener>().forEach { it.arStateChanged() } }
    }

    /** Tells the screens that the AR camera's orientation changed. */
    fun deviceOrientationChanged() {
        runOnUi { listeners.filterIsInstance<ConfiguratorContextualEventsListener>().forEach { it.deviceOrientationChanged() } }
    }

    /** Tells the screens that the AR camera's distance from the floor's spot changed. */
    fun distanceFromMarkerChanged() {
        runOnUi { listeners.filterIsInstance<ConfiguratorContextualEventsListener>().forEach { it.distanceFromMarkerChanged() } }
    }

    /**
     * Removes [accessory] from configuration [configInstanceId] through [PartsRemover]: from the
     * scene, then from the project, and the screens are brought up to date; a failure shows its error.
     */
    @Suppress("UNUSED_PARAMETER")
    fun removeAccessory(configInstanceId: Long, accessory: Accessory, notify: Boolean) {
        val configuration = session.projectState.findConfiguration(configInstanceId) ?: return
        PartsRemover(PartsRemovalState(PartsRemovalState.LoadRequest(configuration, accessory, null)), listOf(accessory))(this)
    }

    override val configurator: ConfiguratorControllerImpl
        get() = this

    override val pendingState = AppContext.PendingState()
    override val infoPanel = InfoPanel(this)

    /** Tells of step [action] of [part]'s removal from [configuration]: once removed, it leaves the configuration. */
    @Suppress("UNUSED_PARAMETER")
    fun notifyPart(action: ConfiguratorState.PartActions, configuration: Configuration?, part: BasePart<*>, item: Any?) {
        if (action == ConfiguratorState.PartActions.REMOVED) configuration?.removeDisplayedPart(part)
    }

    /** [configuration] changed: the screens are brought up to date. */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(configuration: Configuration) = runOnUi { refreshScreens() }

    /** Shows [error]'s message over the screen that shows the configurator, if any. */
    internal fun showError(error: Throwable) = runOnUi {
        val activity = ConfiguratorRegistry.holder.get().configurator?.baseActivity ?: return@runOnUi
        InformationDialog.newInstance(
            activity.getString(R.string.information),
            error.message ?: activity.getString(R.string.error_generic),
            activity.getString(R.string.ok)
        ).show(activity.supportFragmentManager, ERROR_DIALOG_TAG)
    }

    /** Asks the screens to have the user name the project, to save it. */
    fun showProjectCreationDialog() {
        runOnUi { listeners.filterIsInstance<ConfiguratorProjectListener>().forEach { it.showProjectCreationDialog() } }
    }

    override fun apply3dMode(mode: Mode3d) {
        modePublisher.setMode(mode)
    }

    override fun updateList(list: List<*>) {
        Engine3d.updateList(list)
    }

    /** A step of a screenshot failed: it ends with its error shown. */
    override fun onError(throwable: Throwable) {
        screenshot.onError(throwable)
    }

    /** A screenshot is saved: the screens are told. */
    fun onScreenshotReady() {
        runOnUi { listeners.filterIsInstance<ConfiguratorScreenshotListener>().forEach { it.onScreenshotReady() } }
    }

    /** The captures of the project shown changed: the screens show the album again. */
    fun onAlbumChanged() {
        runOnUi { listeners.filterIsInstance<ConfiguratorGlobalListener>().forEach { it.updateAlbum() } }
    }

    /** Shows [message], the error of a background work caused by [cause], on the screens. */
    fun showError(message: String, cause: Throwable?) {
        Log.e(TAG, message, cause)
        listeners.filterIsInstance<Fragment>().forEach { screen ->
            screen.activity?.let { AppHelpers.showMessage(it, message, isError = true) }
        }
    }

    /** A stopped processing closes its dialog. */
    override fun dispatch(event: ProcessingEvent) {
        when (event) {
            ProcessingEvent.PROCESSING_STOPPED -> dialogs.closeDialog(DialogManager.DialogType.PROCESSING_CANCELABLE)
        }
    }

    /* Lifecycle of the screen, through its screen controller. */

    /** Nothing is left to set up: the configurator is made with the application. */
    fun ensureInitialized() = Unit

    /** The screen controller is bound to its screen. */
    fun bind() = Unit

    /** The screen controller is unbound from its screen. */
    fun unbind() = Unit

    /** The screen starts: the dialogs may show again. */
    fun onStart() {
        dialogs.started = true
    }

    fun onResume() = Unit

    fun onPause() = Unit

    /** The screen stops: the dialogs wait until it starts again. */
    fun onStop() {
        dialogs.started = false
    }

    /**
     * Restores the 3D mode from [savedState], which [saveBundleInstanceState] filled (the project
     * shown is kept by the configurator itself, which outlives its screens).
     */
    fun retrieveBundleInstanceState(savedState: Map<SavedStateKey, Serializable>?) {
        savedState ?: return
        (savedState[SavedStateKey.MODE_3D] as Mode3d?)?.let {
            lastMode = it
            modePublisher.setMode(it)
        }
        @Suppress("UNCHECKED_CAST")
        screenshot.retrieveState(savedState as Map<Enum<*>, Serializable>)
        ui.retrieveState(savedState)
    }

    /** Saves the 3D mode and the dialogs' state into [outState]. */
    fun saveBundleInstanceState(outState: MutableMap<Enum<*>, Serializable>) {
        outState[SavedStateKey.MODE_3D] = session.mode3d
        dialogs.saveState(outState)
        screenshot.saveState(outState)
        ui.saveState(outState)
    }

    /** Publishes the 3D mode to the configurator's state. */
    inner class ModePublisher {
        /** Makes [mode] the 3D mode shown; the screens are told when it changes. */
        fun setMode(mode: Mode3d) {
            lastMode = mode
            Engine3d.setCapture(capturePhotoIn(mode))
            if (session.mode3d != mode) {
                session.mode3d = mode
                runOnUi { listeners.filterIsInstance<ConfiguratorGlobalListener>().forEach { it.on3DmodeChanged() } }
            }
        }
    }

    /** The photo the scene is placed on in [mode]: the white page's being edited, or that of the project's capture. */
    private fun capturePhotoIn(mode: Mode3d): File? = when {
        mode == Mode3d.WHITEPAGE_EDITOR -> whitePage.draft?.mainPhoto()
        mode.displayCapture() -> session.projectState.project.environment().currentBaseCapture()?.let { it.photo ?: it.originalPhoto }
        else -> null
    }?.let(::File)

    companion object {
        private const val TAG = "Configurator"
        private const val ERROR_DIALOG_TAG = "ConfiguratorError"

        /** The configurator. */
        @JvmStatic
        val instance = ConfiguratorControllerImpl()

        /** A failure to show the next or previous product goes to the log. */
        private val errorConsumer = Consumer<Throwable> { Log.e(TAG, "Cannot show the product", it) }
    }
}
