package app.project.actions

import app.analytics.events.AppContextHolder
import app.reporting.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class FailureReporter<T>(val owner: ProjectActionsImpl.DeleteProject) : Consumer<T> {

    override fun accept(value: T) {
        val throwable = value as Throwable
        val listener = AppContextHolder.AnalyticsTracker.listener()
        val mapper = ErrorMessage.ErrorMapper
        // Maps through fromFailure, whereas the save and show reporters use fromThrowable.
        val message = mapper.fromFailure(throwable)
        message.attach(owner.project)
        listener.reportError(message.report)
    }
}
