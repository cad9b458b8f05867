/*
 * Runs the effect's process off the UI thread when invoked and returns the Disposable for that
 * run. On success it hides the progress dialog and notifies the effect, and errors go to
 * ProcessingErrorHandler.
 */
package app.configurator.capture.effect

import app.analytics.events.AppContextHolder
import app.configuration.chooser.AppContext
import app.sdk.render.ProjectRenderer
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class NativeProcessingTask(
    val effect: CaptureEffectBase,
    val editor: AppContext,
    val inputPath: String,
    val temporaryPath: String
) : () -> Disposable {
    override fun invoke(): Disposable = Completable.fromAction {
        // A false result is turned into an exception, so the error handler runs instead of the
        // success path.
        if (!effect.process(inputPath, temporaryPath, effect.capture!!)) {
            throw IllegalStateException()
        }
    }.subscribeOn(
        Schedulers.computation()
    ).observeOn(
        (AppContextHolder.AnalyticsTracker.display() as ProjectRenderer).uiScheduler()
    ).subscribe({
        // The processing is over: its dialog hides, as on an error.
        editor.progress.hide()
        // This applies the eraser only if the scene is in the effect's linked 3D mode.
        effect.notifyResultChange()
    }, ProcessingErrorHandler<Throwable>(this))
}
