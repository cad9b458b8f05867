/*
 * Drives one screenshot at a time through three states. takeScreenshot leaves IDLE for
 * WAITING_3D_STATE, shows the overlay and queues the text task. The renderer's screenshot-mode
 * stream then moves to WAITING_RESULT and either dispatches a capture command or only updates
 * product-list flags. The result stream wraps each Pixmap in a ScreenshotResult, maps it to a File
 * on the io scheduler and hands it to onResult on the render scheduler, which returns to IDLE.
 * Each move away from or back to IDLE locks or unlocks the toolbox, and the last file path
 * survives saveState and retrieveState.
 */
package app.configuration.chooser

import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.common.gdx.render.RenderOnLibGdxRenderThread
import app.analytics.events.AppContextHolder
import app.project.actions.ProjectActions
import com.talrerel.osmose.core.controller.controllers.configurator.project.actions.ScreenshotRunnable
import com.talrerel.osmose.core.controller.controllers.project.ProjectControllerImpl
import com.talrerel.osmose.core.controller.errors.ErrorMapper
import core.errors.ErrorMessage
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.CaptureHelper.ScreenshotType
import app.configurator.launch.RxUtils
import app.configurator.launch.ScreenshotFileMapper
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.basics3d.dimension.DimensionConfig
import com.talrerel.osmose.visualization.gdxengine.capture.result.ScreenshotResultImpl
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.commands.actions.ScreenshotResultCommand
import com.talrerel.osmose.visualization.gdxengine.commands.actions.TakeScreenshotCommand
import com.talrerel.osmose.visualization.gdxengine.manip.CameraAnimator
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable

class ConfiguratorScreenshotImpl : ConfiguratorControllerExtension(), ConfiguratorScreenshot {
    /**
     * IDLE accepts a new request, WAITING_3D_STATE lasts until the mode stream emits true, and
     * WAITING_RESULT is the only state in which onResult accepts a file.
     */
    enum class ScreenshotState {
        IDLE,
        WAITING_3D_STATE,
        WAITING_RESULT;
    }

    /**
     * Last file handed to onResult; fileIfValid and saveState read it, and retrieveState can
     * restore it from a saved path.
     */
    private var currentFile: File? = null
    private var readySubscription: Disposable? = null
    private var resultSubscription: Disposable? = null
    /**
     * Set by takeScreenshot and read by ProjectScreenshotFlagUpdater, ScreenshotRequestUpdater and
     * onResult; ScreenshotRequestUpdater requires it to be non-null. Nothing here clears it when a
     * screenshot ends.
     */
    internal var currentScreenshotRequest: ScreenshotRequest? = null
    private var state = ScreenshotState.IDLE

    /** Joins [controller] and listens to the renderer's screenshot mode and pictures. */
    override fun bindWithController(controller: ConfiguratorControllerImpl) {
        super.bindWithController(controller)
        // Disposing the previous subscriptions first keeps a second bind from leaving two
        // listeners on each stream.
        readySubscription?.dispose()
        resultSubscription?.dispose()
        readySubscription = screenshotReadySubscription()
        resultSubscription = screenshotResultSubscription()
    }

    /**
     * A picture that could not be saved ends its screenshot: back to IDLE, which unlocks the
     * toolbox, with the overlay hidden; the renderer's next pictures are listened to again.
     */
    internal fun onFailure() {
        setLoadingState(ScreenshotState.IDLE)
        controllerOp(ScreenshotCancelAction)
        resultSubscription = screenshotResultSubscription()
    }

    /**
     * Listens to the renderer's screenshot-mode flag: a true value moves to WAITING_RESULT and
     * starts the capture, and false values are ignored.
     */
    internal fun screenshotReadySubscription(): Disposable {
        val action = CommandService.modeScreenshot()
        return RxUtils.toRxObservable(action)
            .subscribe(
                { screenshotToDo: Boolean ->
                    if (screenshotToDo) {
                        setLoadingState(ScreenshotState.WAITING_RESULT)
                        // With internal screenshots a TakeScreenshotCommand with priority 1 goes
                        // to the renderer; otherwise the product lists are only told whether the
                        // pending request is a project screenshot.
                        if (ModelConfiguration.areInternalScreenshotsEnabled) {
                            val commandService = CommandService.commands
                            val command = TakeScreenshotCommand(commandService.state)
                            command.priority = 1
                            commandService.dispatcher.dispatch(command)
                        } else {
                            controllerOp(ProjectScreenshotFlagUpdater(this))
                        }
                    }
                },
                Consumer {
                    // A failing mode stream is reported, the state returns to IDLE, the overlay is
                    // hidden and the mode stream is listened to again.
                    AppContextHolder.AnalyticsTracker.errorHandler().handleError(ErrorMapper.map(it).error)
                    setLoadingState(ScreenshotState.IDLE)
                    controllerOp(ScreenshotStopAction)
                    // An Rx stream ends after an error, so re-subscribing is what keeps later mode
                    // changes arriving.
                    readySubscription = screenshotReadySubscription()
                },
            )
    }

    /**
     * Each picture is wrapped, enriched and mapped to a file on the io scheduler, then delivered
     * to onResult on the render scheduler obtained from the error handler.
     */
    internal fun screenshotResultSubscription(): Disposable {
        val results = try {
            CommandService.screenshotResults()
        } catch (e: NullPointerException) {
            null
        }

        return RxUtils.toRxObservable(results!!)
            .observeOn(Schedulers.io())
            .map { pixmap: Pixmap ->
                val result = CaptureHelper.ScreenshotResult(pixmap)
                // Passes the result to ScreenshotRequestUpdater through controllerOp, which fills
                // in the request, title, subtitle and description from the app context.
                controllerOp(ScreenshotRequestUpdater(this, result))
                result
            }
            .map(ScreenshotFileMapper)
            .observeOn((AppContextHolder.AnalyticsTracker.errorHandler() as RenderOnLibGdxRenderThread).renderScheduler())
            .subscribe(Consumer { file: File ->
                try {
                    onResult(file)
                } finally {
                    // The finally block runs ScreenshotDoneAction even when onResult throws, for
                    // example when a project screenshot arrives without a file.
                    controllerOp(ScreenshotDoneAction)
                }
            }, Consumer {
                AppContextHolder.AnalyticsTracker.errorHandler().handleError(ErrorMapper.map(it).error)
                // Unlike the mode stream, this error path does not subscribe again; onFailure does
                // that.
                controllerOp(ScreenshotErrorAction)
            })
    }

    /**
     * Starts a screenshot only from IDLE; a call while another is pending is ignored without
     * notice. camera and dimensionConfig reach the text task through ScreenshotTextAction.
     */
    fun takeScreenshot(
        screenshotType: ScreenshotType,
        originInput: ConfiguratorInputsListener.Inputs?,
        camera: CameraAnimator.PoseCamera? = null,
        dimensionConfig: DimensionConfig? = null,
    ) {
        if (state == ScreenshotState.IDLE) {
            // The state changes before the overlay and text task run, so any second call made
            // meanwhile already finds a non-IDLE state.
            setLoadingState(ScreenshotState.WAITING_3D_STATE)
            currentScreenshotRequest = ScreenshotRequest(screenshotType, originInput)

            controllerOp(ScreenshotStartAction)
            controllerOp(ScreenshotTextAction(this, camera, dimensionConfig))
        }
    }

    /**
     * Ends the screenshot: back to IDLE, which unlocks the toolbox, then reports the localized
     * creation error with the throwable as cause and hides the overlay.
     */
    internal fun onError(throwable: Throwable) {
        setLoadingState(ScreenshotState.IDLE)
        AppContextHolder.AnalyticsTracker.errorHandler().handleError(
            ErrorMapper.fromMessage(
                ErrorMessage(
                    Model.instance().text(Strings.ERROR_SCREENSHOT_CREATION),
                    throwable,
                ),
            ).error,
        )
        controllerOp(ScreenshotCancelAction)
    }

    /**
     * Accepts a file only in WAITING_RESULT; in any other state the arrival is reported as an
     * error, yet the state still ends up IDLE.
     */
    override fun onResult(file: File?) {
        if (state == ScreenshotState.WAITING_RESULT) {
            currentFile = file
            controllerOp {
                val appContext: AppContext = this
                val projectActions: ProjectActions = appContext.projectActions

                var handled = false
                // A running script takes the result: it is notified and an ASYNCH_SCREENSHOT task
                // is queued, and the request-based handling below is skipped.
                if (projectActions.isScriptRunning()) {
                    println("ExampleScripts : Screenshot received for" + projectActions.scriptName())
                    projectActions.runningScript?.onScreenshotReceived()
                    projectActions.tasks.put(
                        ProjectActions.ScreenshotMode.ASYNCH_SCREENSHOT,
                        ScreenshotRunnable(projectActions),
                    )
                    handled = true
                }

                if (!handled) {
                    val screenshotRequest = currentScreenshotRequest
                    if (screenshotRequest == null) {
                        AppContextHolder.AnalyticsTracker.errorHandler().handleError(
                            ErrorMapper.map(IllegalStateException("Received a screenshot, but no screenshot request is available.")).error,
                        )
                    } else if (screenshotRequest.screenshotType.isProjectScreenshot()) {
                        // Project screenshots need both a file and an originInput; the file is
                        // added to the project under that input.
                        if (file == null) {
                            throw IllegalArgumentException("Screenshot file is isRequired for project screenshots.")
                        } else {
                            (AppContextHolder.AnalyticsTracker.projectController() as ProjectControllerImpl)
                                .addScreenshot(file, screenshotRequest.originInput!!)
                        }
                    } else {
                        // Update catalog screenshot flags.
                        for (invalidatableProductList in appContext.productLists.all()) {
                            invalidatableProductList.invalidate()
                        }
                    }
                }
            }
        } else {
            AppContextHolder.AnalyticsTracker.errorHandler().handleError(
                ErrorMapper.map(IllegalStateException("Received a screenshot, but no screenshots should have been loading.")).error,
            )
        }
        // Without internal screenshots the renderer is sent a none result, even when the file was
        // not accepted above.
        if (!ModelConfiguration.areInternalScreenshotsEnabled) {
            val commandService = CommandService.commands
            val command = ScreenshotResultCommand(commandService.state)
            command.setResult(ScreenshotResultImpl.none())
            commandService.dispatcher.dispatch(command)
        }
        setLoadingState(ScreenshotState.IDLE)
    }

    /**
     * Only a real change acts. Example: IDLE to WAITING_3D_STATE adds the "Screenshot" lock
     * reason, WAITING_3D_STATE to WAITING_RESULT touches nothing, and WAITING_RESULT to IDLE
     * removes it, so the toolbox stays locked for the whole screenshot.
     */
    private fun setLoadingState(newState: ScreenshotState) {
        val previousState = state
        if (newState != previousState) {
            state = newState
            controllerOp {
                val appContext: AppContext = this
                // Lock the toolbox while leaving the idle state, unlock it when coming back to it
                if (previousState == ScreenshotState.IDLE) {
                    appContext.toolbox.lockReasons.add("Screenshot")
                    appContext.toolbox.refresh()
                } else if (this@ConfiguratorScreenshotImpl.state == ScreenshotState.IDLE) {
                    appContext.toolbox.lockReasons.remove("Screenshot")
                    appContext.toolbox.refresh()
                }
            }
        }
    }

    /** Saves the last file path, which [retrieveState] reads back. */
    internal fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        currentFile?.let { outState[ConfiguratorSavedState.Key.SCREENSHOT_FILE] = it.path }
    }

    internal fun retrieveState(savedState: Map<Enum<*>, Serializable>?) {
        if (savedState != null) {
            // A map without the key clears currentFile; a null map leaves it untouched.
            val screenshotFilePath = savedState[ConfiguratorSavedState.Key.SCREENSHOT_FILE] as String?
            currentFile = if (screenshotFilePath != null) File(screenshotFilePath) else null
        }
        // The state is set directly rather than through setLoadingState, so no lock reason is
        // added or removed.
        state = ScreenshotState.IDLE
    }

    override fun fileIfValid(): File? {
        // Returns null when no file is known or it no longer exists on disk.
        return if (currentFile != null && currentFile!!.exists()) currentFile else null
    }

    /**
     * Serializable so it can be kept with saved state; its single constructor overwrites both
     * property defaults.
     */
    class ScreenshotRequest : Serializable {
        var screenshotType: ScreenshotType = ScreenshotType.SCREENSHOT
        var originInput: ConfiguratorInputsListener.Inputs? = ConfiguratorInputsListener.Inputs.ADD_TO_CART

        constructor(type: ScreenshotType, originInput: ConfiguratorInputsListener.Inputs?) {
            this.screenshotType = type
            this.originInput = originInput
        }
    }
}
