/*
 * Forwards every error it receives to ChooserPresenter.handleError, together with the presenter it
 * was built with.
 */
package app.chooser.controller

import io.reactivex.rxjava3.functions.Consumer

internal class ErrorConsumer internal constructor(
    /** Presenter that handles the error. */
    private val presenter: ChooserPresenter
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ChooserPresenter.handleError(presenter, throwable)
    }
}
