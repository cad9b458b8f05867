/*
 * Collects the data provider's displayed-list flow and pushes each emitted list into the app
 * context, turning failures into messages shown through the controller. run casts the current data
 * provider to AndroidFacade, builds one error handler, and collects with a collector that reaches
 * back into the job for its context and controller. An error while handling one list is reported
 * by the collector, and collection goes on. Errors from the flow itself are logged and then
 * reported.
 */
package app.configuration.chooser

import app.analytics.events.ControllerApp
import core.errors.ErrorMessage
import app.providers.ProviderRegistry
import com.talrerel.osmose.android.util.AppHelpers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import platform.android.AndroidFacade

class Displayed3dReloadJob(private val appContext: AppContext, private val controllerApp: ControllerApp) {

    suspend fun run() {
        // The cast runs before the try, so a provider that is not an AndroidFacade throws out of
        // run without being logged or shown.
        val list3dObservable: Flow<List<*>> =
            (ProviderRegistry.current.dataProvider() as AndroidFacade).displayedListFlow()
        val mainThreadErrorHandler = Displayed3dErrorHandler(this)
        try {
            // No finish callback is given, so nothing runs after each list is handled.
            list3dObservable.collect(Displayed3dListCollector(null, mainThreadErrorHandler, this))
        } catch (th: Throwable) {
            // Cancellation is rethrown so the coroutine stops normally instead of showing an error
            // message.
            if (th is CancellationException) throw th
            AppHelpers.logError(th)
            mainThreadErrorHandler.invoke(th)
        }
    }

    class Displayed3dErrorHandler(private val coroutineScope: Displayed3dReloadJob) : (Throwable) -> Unit {
        override fun invoke(th: Throwable) {
            coroutineScope.controllerApp.show(ErrorMessage.mapper.map(th).message)
        }
    }

    class Displayed3dListCollector(
        private val finishedCallable: (() -> Unit)?,
        private val mainThreadErrorHandler: (Throwable) -> Unit,
        private val coroutineScope: Displayed3dReloadJob
    ) : FlowCollector<List<*>> {
        override suspend fun emit(value: List<*>) {
            try {
                val displayedList = value
                coroutineScope.appContext.updateList(displayedList)
            } catch (th: Throwable) {
                mainThreadErrorHandler?.invoke(th)
            } finally {
                finishedCallable?.invoke()
            }

        }
    }
}
