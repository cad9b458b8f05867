/*
 * Collects the data provider's lines flow and saves each emitted Lines value against the project's
 * current base capture on an RxJava IO thread, then sends the user to the projects screen. The
 * collector reads the session's project environment through the job's app context. With no base
 * capture, it shows an error message instead of saving. A failure inside the background save is
 * posted to the main looper before it is shown. A failure while handling an emission is shown
 * directly, and collection goes on. After every emission, the finish callback closes the saving
 * dialog when the context is a ConfiguratorControllerImpl.
 */
package app.configuration.chooser

import app.analytics.events.ControllerApp
import app.configurator.parts.DialogManager
import core.errors.ErrorMessage
import app.item.factory.DataLayer
import app.data.environment.EnvironmentData
import app.data.environment.LinesUpdateAction
import io.reactivex.rxjava3.schedulers.Schedulers
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellationException
import app.providers.ProviderRegistry
import com.talrerel.osmose.android.util.AppHelpers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import platform.android.AndroidFacade
import text.lines.Lines

class Displayed3dSaveJob(private val appContext: AppContext, private val controllerApp: ControllerApp) {
    suspend fun run() {
        val lineListObservable: Flow<Lines> =
            (ProviderRegistry.current.dataProvider() as AndroidFacade).linesFlow()
        val mainThreadErrorHandler = Displayed3dSaveErrorCallback(this)
        try {
            lineListObservable.collect(
                Displayed3dLinesCollector(
                    Displayed3dSaveFinishedCallback(this),
                    mainThreadErrorHandler,
                    this
                )
            )
        } catch (th: Throwable) {
            if (th is CancellationException) throw th
            AppHelpers.logError(th)
            mainThreadErrorHandler.invoke(th)
        }
    }

    class Displayed3dLinesCollector(
        private val finishedCallable: () -> Unit,
        private val mainThreadErrorHandler: (Throwable) -> Unit,
        private val coroutineScope: Displayed3dSaveJob
    ) : FlowCollector<Lines> {
        override suspend fun emit(value: Lines) {
            try {
                val displayedLines: Lines = value
                val currentBaseCapture = coroutineScope.appContext.session.projectState.project.environment().currentBaseCapture()
                if (currentBaseCapture != null) {
                    val captureStore = EnvironmentData(DataLayer.instance())
                    // The save is scheduled without waiting, so navigation and the 3D-mode change
                    // below go ahead at once. Its failures cannot reach the outer catch, so it has
                    // its own try.
                    Schedulers.io().scheduleDirect {
                        try {
                            LinesUpdateAction(captureStore, displayedLines, currentBaseCapture)()
                        } catch (th: Throwable) {
                            // This catch runs on an IO thread, so the error handler is handed to
                            // the Android main thread through its looper.
                            Handler(Looper.getMainLooper()).post { mainThreadErrorHandler.invoke(th) }
                        }
                    }
                    coroutineScope.controllerApp.navigate(ControllerApp.Destination.PROJECTS)
                    // The capture's associated 3D mode is applied only when the context asks for
                    // it.
                    if (coroutineScope.appContext.shouldApply3dMode) {
                        coroutineScope.appContext.apply3dMode(currentBaseCapture.associated3dMode())
                    }
                } else {
                    // With no base capture, nothing is saved or navigated. If type() is null, the
                    // interpolated name reads "null".
                    coroutineScope.controllerApp.show(ErrorMessage.mapper.map(IllegalStateException("Cannot save the lines for this environment type : ${coroutineScope.appContext.session.projectState.project.environment().type()?.name}")).message)
                }
            } catch (th: Throwable) {
                mainThreadErrorHandler?.invoke(th)
            } finally {
                // This also runs in the no-capture branch and right after the save is scheduled,
                // so the saving dialog can close before the background save finishes.
                finishedCallable?.invoke()
            }

        }
    }

    /** Shows any failure, from the flow or from a save, as a mapped user message. */
    class Displayed3dSaveErrorCallback(private val job: Displayed3dSaveJob) : (Throwable) -> Unit {
        override fun invoke(th: Throwable) {
            job.controllerApp.show(ErrorMessage.mapper.map(th).message)
        }
    }

    /** After each lines' handling, the saving dialog, if shown, closes. */
    class Displayed3dSaveFinishedCallback(private val job: Displayed3dSaveJob) : () -> Unit {
        override fun invoke() {
            (job.appContext as? ConfiguratorControllerImpl)?.dialogs?.closeDialog(DialogManager.DialogType.SAVING)
        }
    }
}
