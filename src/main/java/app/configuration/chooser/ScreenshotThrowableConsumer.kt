/*
 * Reports any Throwable to its error handler after converting it with ErrorMapper, as
 * ScreenshotExceptionConsumer does for Exceptions.
 */
package app.configuration.chooser

import app.analytics.events.ConfiguratorErrorHandler
import com.talrerel.osmose.core.controller.errors.ErrorMapper
import io.reactivex.rxjava3.functions.Consumer

internal class ScreenshotThrowableConsumer(private val owner: ConfiguratorErrorHandler) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        owner.handleError(ErrorMapper.map(t).error)
    }
}
