package app.configuration.chooser

import android.content.Context
import android.graphics.Bitmap
import app.core.capture.CaptureService
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

/**
 * Exports the captures of the configurator's project into the folder [captureTarget], in the
 * format [captureSettings], each with its text; [presenter] runs the steps with the configurator's
 * helper and is told of the failures.
 */
class CaptureAction(
    val presenter: Presenter,
    val captureTarget: File,
    val captureSettings: Bitmap.CompressFormat,
) {
    /** Runs the export's steps and shows its failures. */
    interface Presenter {
        /** Runs [action] with the configurator's helper. */
        fun runWithHelper(action: (ConfiguratorHelperImpl) -> Unit)

        /** The export failed with [error]. */
        fun onCaptureError(error: Throwable)
    }

    /**
     * Starts the export of the project of [helper]'s configurator, the capture service starting
     * on [context]'s application; the caller disposes of the result to stop it.
     */
    fun start(context: Context, helper: ConfiguratorHelperImpl): Disposable {
        CaptureService.start(context)
        return CaptureFlowableSupplier(this, helper)()
    }
}
