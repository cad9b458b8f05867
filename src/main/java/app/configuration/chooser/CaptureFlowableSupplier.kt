/*
 * Starts the project capture. ProjectCaptureSource emits on the io scheduler, results go to
 * CaptureResultConsumer and errors go to CaptureErrorConsumer.
 */
package app.configuration.chooser

import app.configuration.helpers.ProjectCaptureSource
import app.core.screenshot.CaptureText
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class CaptureFlowableSupplier(
    val outer: CaptureAction, val owner: ConfiguratorHelperImpl
) : () -> Disposable {

    override fun invoke(): Disposable {
        // Throws if the helper has no controller, before any capture starts.
        val project = owner.controller!!.session.projectState.project
        val flowable = Flowable.create(
            ProjectCaptureSource(project), BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.io())
            .defaultIfEmpty(CaptureText())
        // The caller can dispose the returned Disposable to cancel the capture.
        return flowable.subscribe(CaptureResultConsumer(this), CaptureErrorConsumer(this))
    }

}
