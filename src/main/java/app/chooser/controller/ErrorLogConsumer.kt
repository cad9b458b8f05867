package app.chooser.controller

import app.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorLogConsumer<T>(
    private val owner: ArRecorderPresenter
) : Consumer<T> {

    override fun accept(value: T) {
        val host = owner.host.activityHost
        val mapper: ErrorMessage.Companion = ErrorMessage
        // A value that is not a Throwable fails this cast. The log mapping's message is shown
        // unchanged.
        val throwable: Throwable = value as Throwable
        host.showError(mapper.mapLog(throwable).message)
    }
}
