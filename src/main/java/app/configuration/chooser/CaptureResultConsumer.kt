/*
 * Hands each captured text to the presenter's runWithHelper as a CaptureStartAction, which queues
 * the save.
 */
package app.configuration.chooser

import app.core.screenshot.CaptureText
import io.reactivex.rxjava3.functions.Consumer

class CaptureResultConsumer(
    val outer: CaptureFlowableSupplier
) : Consumer<CaptureText> {

    override fun accept(captureText: CaptureText) {
        outer.outer.presenter.runWithHelper(CaptureStartAction(this, captureText))
    }
}
