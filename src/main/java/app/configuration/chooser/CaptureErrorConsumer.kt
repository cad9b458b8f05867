/*
 * Takes errors from the capture Flowable and passes them to the presenter's runWithHelper as a
 * CaptureErrorAction.
 */
package app.configuration.chooser

import io.reactivex.rxjava3.functions.Consumer

class CaptureErrorConsumer(
    val outer: CaptureFlowableSupplier
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        outer.outer.presenter.runWithHelper(CaptureErrorAction(this, error))
    }
}
