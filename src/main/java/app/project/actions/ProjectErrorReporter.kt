package app.project.actions

import app.analytics.events.AppContextHolder
import app.reporting.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ProjectErrorReporter<T>(val owner: ProjectActionsImpl.ShowProject) : Consumer<T> {

    /**
     * Maps the Throwable, attaches the shown project and reports it; other values fail the cast.
     */
    override fun accept(value: T) {
        val throwable = value as Throwable
        val listener = AppContextHolder.AnalyticsTracker.listener()
        val mapper = ErrorMessage.ErrorMapper
        val message = mapper.fromThrowable(throwable)
        message.attach(owner.project)
        listener.reportError(message.report)
    }
}
