package app.project.actions

import app.analytics.events.AppContextHolder
import app.reporting.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports an emitted Throwable, with the owner's project attached, to the analytics listener;
 * other values fail the cast.
 */
class ErrorReporter<T>(val owner: ProjectActionsImpl.SaveProject) : Consumer<T> {

    override fun accept(value: T) {
        val throwable = value as Throwable
        val listener = AppContextHolder.AnalyticsTracker.listener()
        val mapper = ErrorMessage.ErrorMapper
        val message = mapper.fromThrowable(throwable)
        message.attach(owner.project)
        listener.reportError(message.report)
    }
}
