/*
 * Turns furniture ids, configurations, project files and whole projects into a ProjectState and
 * shows it in the 3d scene. Several entry points build a state and run it through the same
 * reactive chain: each configuration is mapped to a StateValidation, the results are merged, and
 * the merged result is turned into the state to display. The work runs on the io scheduler, and
 * the result is delivered on the renderer's render scheduler. The chain is registered on the
 * caller's SubscriptionHelper under a fixed key, and its steps share one ValidationAction.
 * displayState skips that chain and either loads into a running configurator or starts the
 * renderer.
 */
package app.configurator.launch

import app.analytics.events.AppContextHolder
import app.project.state.ProjectState
import app.project.state.ProjectState.LoadMode
import app.item.factory.DataLayer
import app.sdk.render.ProjectRenderer
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.objects.runtime.Transformations
import app.tools.interfaces.StateListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import java.io.File

/**
 * Makes the 3d scene show configurations.
 */
object ConfiguratorLauncher {
    /**
     * Loads the default configuration of a furniture and displays it.
     */
    @JvmStatic
    fun displayDefaultConfiguration(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: ParametricInformation?,
        loadMode: LoadMode,
        onError: Consumer<Throwable>,
    ) {
        // ConfigurationLoader resolves the configuration asynchronously, and only a successful
        // result reaches displayConfiguration with the caller's load mode, so failures of the load
        // and of the display both go to the same onError.
        ConfigurationLoader.load(
            furnitureId, parametricInformation,
            subscriptions,
            Consumer { config ->
                displayConfiguration(
                    subscriptions,
                    config,
                    loadMode,
                    onError
                )
            }, onError
        )
    }

    /**
     * Asks the furniture data layer for the neighbour one step back (-1) in furniture's category,
     * and the result goes to PreviousFurnitureConsumer. The lookup runs under the
     * NEXT_PREVIOUS_CONFIGURATION key, which displayNextConfiguration also uses.
     */
    @JvmStatic
    fun displayPreviousConfiguration(
        subscriptions: SubscriptionHelper,
        furniture: Furniture,
        onError: Consumer<Throwable>,
    ) {
        subscriptions.subscribe(DisplayStep.NEXT_PREVIOUS_CONFIGURATION, {
            DataLayer.furnitures()
                .getNeighbourOfSameCategory(furniture, -1)
                .subscribe(PreviousFurnitureConsumer(PreviousFurnitureParent(subscriptions, onError)), onError)
        })
    }

    /**
     * Displays state directly, with no validation chain. Each configuration that has a furniture
     * first has it reset to its default variant. Inside the configurator context the state is
     * loaded into that context. Outside it, the context is loaded with the 3d mode derived from
     * the state, and then the renderer is started, in that order.
     */
    fun displayState(state: ProjectState) {
        // Computed up front, but only the branch that starts the renderer uses it.
        val mode3d = mode3dFor(state)
        for (configuration in state.project.allConfigurations()) {
            if (configuration.hasFurniture()) { configuration.furniture().resetDefaultVariant() }
        }

        val configuratorContext = AppContextHolder.configuratorContext()
        if (configuratorContext.isConfiguratorContext) {
            val toolbox = configuratorContext.toolbox
            // A toolbox whose current type has closeOnFurnitureChange set is closed before the new
            // state loads, whichever branch follows.
            if (toolbox.currentType.closeOnFurnitureChange) {
                toolbox.close()
            }
            if (AppContextHolder.renderer().isStarted()) {
                if (state.loadMode.isClean) {
                    AppContextHolder.configuratorContext().loadState(state)
                } else {
                    // Adding configurations to a ROOM_3D environment whose settings hide room
                    // configurations is turned into a clean configuration load. For example,
                    // ADD_CONFIGURATIONS with displayRoomConfiguration() false loads as
                    // CLEAN_LOAD_CONFIG. This changes the caller's state.loadMode, and other
                    // non-clean modes pass through unchanged.
                    if (state.loadMode === LoadMode.ADD_CONFIGURATIONS && state.project.environment().type() == EnvironmentType.ROOM_3D &&
                        !AppContextHolder.configuratorContext().settings.dataLayers.displayRoomConfiguration()
                    ) {
                        state.loadMode = LoadMode.CLEAN_LOAD_CONFIG
                    }
                    AppContextHolder.configuratorContext().loadState(state)
                }
            } else {
                // While the renderer is not started, the load mode is passed as is, without the
                // room check above.
                AppContextHolder.configuratorContext().loadState(state)
            }
        } else {
            AppContextHolder.configuratorContext().loadStateWithMode(mode3d, state, null)
            AppContextHolder.renderer().start()
        }
    }

    /**
     * Reloads the current session project into a fresh state in the white-page camera mode,
     * keeping transformations, and leaves the rest to displayState.
     */
    @JvmStatic
    fun displayWhitePagePhotoTaking() {
        val state = ProjectState()
        // The project shown stays, with its products where they stand, while its photo is taken.
        state.copyIntoProject(AppContextHolder.configuratorContext().session.projectState.project)
        state.loadMode = LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.mode3d = Mode3d.WHITEPAGE_CAMERA
        displayState(state)
    }

    /**
     * Validates state and hands it to DisplayStateConsumer on the render scheduler, and listener,
     * if any, travels in the ValidationAction. The key "ConfiguratorOpennerKey" is the same
     * literal that displayProjectWithLoadMode and displayConfiguration use.
     */
    fun subscribeState(subscriptions: SubscriptionHelper, listener: StateListener?, onError: Consumer<Throwable>, state: ProjectState) {
        val action = ValidationAction(state, listener, onError)
        subscriptions.subscribe("ConfiguratorOpennerKey") {
            val single =
                when {
                    // An empty project skips the mapping and is VALID at once. Otherwise
                    // StatusMerger folds the mapped statuses pairwise, so three configurations
                    // take two merges. Because reduce yields a Maybe, defaultIfEmpty turns it into
                    // a Single with VALID as the fallback before toObservable.
                    state.project.allConfigurations().isEmpty() -> Observable.just(StateValidation.VALID)
                    else -> Observable
                        .fromIterable(state.project.allConfigurations())
                        .map(ModelStatusMapper)
                        .reduce(StatusMerger)
                        .defaultIfEmpty(StateValidation.VALID)
                        .toObservable()
                }
            // subscribeOn puts validation on the io scheduler, and observeOn moves every later
            // step to the render scheduler. This means RunCallback, run by doOnTerminate on
            // completion or error, and DisplayStateConsumer both run there. The renderer must be a
            // ProjectRenderer, or the cast throws.
            single
                .flatMap(ResultToObservable(action))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn((AppContextHolder.renderer() as ProjectRenderer).renderScheduler())
                .doOnTerminate(RunCallback(action))
                .subscribe(DisplayStateConsumer<ProjectState>(action), onError)
        }
    }

    /**
     * Displays a new [Project] as a [ProjectState].
     */
    @JvmStatic
    fun displayProject(subscriptions: SubscriptionHelper, onError: Consumer<Throwable>, project: Project) {
        displayProjectWithLoadMode(subscriptions, onError, project, null, true)
    }

    /**
     * Builds a state from project and shows it through the validation chain with no listener.
     * forcedLoadMode wins when given. Otherwise a first display uses
     * CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS and a later one uses
     * CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS.
     */
    @JvmStatic
    fun displayProjectWithLoadMode(
        subscriptions: SubscriptionHelper, onError: Consumer<Throwable>, project: Project, forcedLoadMode: LoadMode? = null,
        isFirstProjectDisplay: Boolean = false,
    ) {
        val state = ProjectState().apply {
            copyIntoProject(project)
            loadMode = (forcedLoadMode ?: if (isFirstProjectDisplay) { LoadMode.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS } else { LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS })
        }
        // On a first display each configuration is put at the origin with identity rotation (zero
        // Vector3, default Quaternion), even when forcedLoadMode set the mode. displayProject
        // passes true, while displayProjectFile passes false and keeps stored transformations.
        if (isFirstProjectDisplay) {
            for (configuration in state.project.allConfigurations()) {
                configuration.setTransformations(Transformations(Vector3(), Quaternion()))
            }
        }
        val action = ValidationAction(state, null, onError)
        subscriptions.subscribe("ConfiguratorOpennerKey") {
            val single =
                when {
                    state.project.allConfigurations().isEmpty() -> Observable.just(StateValidation.VALID)
                    else -> Observable.fromIterable(state.project.allConfigurations())
                        .map(ModelStatusMapper)
                        .reduce(StatusMerger)
                        .defaultIfEmpty(StateValidation.VALID)
                        .toObservable()
                }
            single.flatMap(ResultToObservable(action))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn((AppContextHolder.renderer() as ProjectRenderer).renderScheduler())
                .doOnTerminate(RunCallback(action))
                .subscribe(DisplayStateConsumer<ProjectState>(action), onError)
        }
    }

    /**
     * A configuration with a predefined project goes through loadConfiguration and
     * ProjectConfigurationHandler. One without a predefined project is placed alone in a new state
     * with loadMode and sent through the validation chain.
     */
    @JvmStatic
    fun displayConfiguration(
        subscriptions: SubscriptionHelper, configuration: Configuration,
        loadMode: LoadMode, onError: Consumer<Throwable>,
    ) {
        configuration.predefinedProject()?.let {
            loadConfiguration(
                subscriptions,
                configuration,
                ProjectConfigurationHandler<Project?>(subscriptions, loadMode, configuration, onError),
                onError
            )
        } ?: run {
            val state = ProjectState()
            state.loadMode = loadMode
            state.project.addConfiguration(configuration)

            val action = ValidationAction(state, null, onError)
            subscriptions.subscribe("ConfiguratorOpennerKey") {
                val single =

                    when {
                        state.project.allConfigurations().isEmpty() -> Observable.just(StateValidation.VALID)
                        else -> Observable
                            .fromIterable(state.project.allConfigurations())
                            .map(ModelStatusMapper)
                            .reduce(StatusMerger)
                            .defaultIfEmpty(StateValidation.VALID)
                            .toObservable()
                    }
                single
                    .flatMap(ResultToObservable(action))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn((AppContextHolder.renderer() as ProjectRenderer).renderScheduler())
                    .doOnTerminate(RunCallback(action))
                    .subscribe(DisplayStateConsumer<ProjectState>(action), onError)
            }
        }
    }

    /**
     * Replace a configuration with a new configuration.
     */
    @JvmStatic
    fun replaceConfiguration(subscriptions: SubscriptionHelper, toReplace: Configuration, replacement: Configuration, onError: Consumer<Throwable>) {
        val configuratorContext = AppContextHolder.configuratorContext()
        // Outside the configurator context nothing is loaded, and neither the callback nor onError
        // is called.
        if (configuratorContext.isConfiguratorContext) {
            // Load project.
            loadConfiguration(
                subscriptions,
                replacement,
                { project: Project? ->
                    val state = ProjectState()
                    // The replaced configuration is queued for removal, and the replacement loads
                    // without transformations.
                    state.configurationsToRemove.add(toReplace)
                    state.loadMode = LoadMode.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS

                    val replaceCallback = ReplaceCallback(
                        subscriptions, state
                    )

                    // With a loaded project, its configurations become the state's, and the first
                    // one, if any, goes to ReplaceCallback. An empty project never reaches it.
                    // Without a project, the replacement itself goes to ReplaceCallback and is
                    // then added alone.
                    if (project != null) {
                        state.copyIntoProject(project)
                        project
                            .allConfigurations()
                            .firstOrNull()
                            ?.let { replaceCallback.invoke(it) }
                    } else {
                        replaceCallback.invoke(replacement)
                        state.project.addConfiguration(replacement)
                    }
                    // The state then takes the same validation chain as subscribeState, with no
                    // listener.
                    subscribeState(subscriptions, null, onError, state)
                }, onError
            )
        }
    }

    /**
     * Mirrors displayPreviousConfiguration one step forward (+1), sending the neighbour to
     * FurnitureLoadSuccessConsumer under the same key.
     */
    @JvmStatic
    fun displayNextConfiguration(
        subscriptions: SubscriptionHelper, furniture: Furniture,
        onError: Consumer<Throwable>,
    ) {
        subscriptions.subscribe(DisplayStep.NEXT_PREVIOUS_CONFIGURATION, {
            DataLayer.furnitures()
                .getNeighbourOfSameCategory(furniture, 1)
                .subscribe(FurnitureLoadSuccessConsumer(FurnitureLoadSuccessParent(subscriptions, onError)), onError)
        })
    }

    /**
     * Displays a project from a given file.
     */
    @JvmStatic
    fun displayProjectFile(subscriptions: SubscriptionHelper, projectFile: File, loadMode: LoadMode, onError: Consumer<Throwable>) {
        // Once the file is loaded, the project is shown with the given loadMode as a non-first
        // display, so its configurations keep their stored transformations.
        loadProjectFile(
            subscriptions, projectFile,
            Consumer<Project> { project ->
                displayProjectWithLoadMode(
                    subscriptions,
                    onError, project, loadMode, false
                )
            }, onError
        )
    }

    /**
     * Shows an empty project in the main catalog's 3d mode, or in VIEWER when mainCatalog(false)
     * returns null.
     */
    @JvmStatic
    fun displayCatalog() {
        val catalog = DataLayer.catalogs().mainCatalog(false)
        val mode3d =
            if (catalog == null) { Mode3d.VIEWER } else { mode3dFor(catalog) }
        val state = ProjectState()
        state.loadMode = LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.mode3d = mode3d
        displayState(state)
    }

    /**
     * The status each configuration is mapped to and the merged status the chain passes on, and an
     * empty project counts as VALID.
     */
    enum class StateValidation {
        VALID, NO_MODEL_ERROR
    }

    /**
     * What a validated state carries to its display: the [value] to display, the [callback] told
     * once it is handed over or failed, and the [errorConsumer] of a failure to display it.
     */
    class ValidationAction<T>(
        val value: T,
        val callback: StateListener?,
        val errorConsumer: Consumer<Throwable>,
    )

    /**
     * Subscription keys, where NEXT_PREVIOUS_CONFIGURATION is shared by previous and next
     * navigation.
     */
    enum class DisplayStep {
        FIRST_CONFIGURATION,
        NEXT_PREVIOUS_CONFIGURATION;
    }
}
