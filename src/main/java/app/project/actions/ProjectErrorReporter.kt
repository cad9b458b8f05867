/*
 * Reports a failed show. The received value must be a Throwable. It is mapped to an error message,
 * tagged with the project's id and name, and sent to the analytics listener.
 */
package app.project.actions

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class ProjectErrorReporter<T : Any>(val owner: ProjectActionsImpl.ShowProject) : Consumer<T> {

    override fun accept(value: T) {
        val throwable = value as Throwable
        val listener = AppContextHolder.AnalyticsTracker.listener()
        val mapper = ErrorMessage.mapper
        val message = mapper.map(throwable)
        // For example, id 12 and name Kitchen give "Project 12: Kitchen".
        message.addDetail("Project ${owner.project.id()}: ${owner.project.name()}")
        listener.reportError(message.reporter)
    }
}
