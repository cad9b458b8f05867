/*
 * Turns a captured text into an export request and queues a SaveTask on the shared CaptureService.
 * Only failures are reported back.
 */
package app.configuration.chooser

import app.core.capture.CaptureService
import app.core.capture.tasks.SaveTask
import app.core.screenshot.CaptureText
import app.core.screenshot.export.ExportRequest

class CaptureStartAction(
    val outer: CaptureResultConsumer, val captureText: CaptureText
) : (ConfiguratorHelperImpl) -> Unit {

    override fun invoke(helper: ConfiguratorHelperImpl) {
        val captureFailedCallback = CaptureFailedCallback(this)

        // Three outer links lead back to the CaptureAction, which supplies the capture target and
        // settings.
        val action = outer.outer.outer
        val save = ExportRequest(
            captureText,
            action.captureTarget,
            true,
            action.captureSettings
        )
        val service = CaptureService.instance
        val saveAction = SaveTask(service.context)
        saveAction.attach(save)
        // No success listener is set, so a finished save reports nothing. Only failures reach
        // CaptureFailedCallback.
        saveAction.successListener = null
        saveAction.failureListener = captureFailedCallback
        service.queue.enqueue(saveAction)
    }
}
