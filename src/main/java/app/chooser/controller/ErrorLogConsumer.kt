/*
 * Consumer that casts each received value to Throwable and shows its mapped ErrorMessage text
 * through the activity host.
 */
package app.chooser.controller

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorLogConsumer<T : Any>(
    private val owner: ArRecorderPresenter
) : Consumer<T> {

    override fun accept(value: T) {
        val host = owner.host.activityHost
        val mapper: ErrorMessage.Companion = ErrorMessage
        // A non-Throwable value throws ClassCastException here.
        val throwable: Throwable = value as Throwable
        host.showError(mapper.fromThrowable(throwable).message)
    }
}
