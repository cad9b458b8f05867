/*
 * Reports each Exception to its error handler after converting it with ErrorMapper;
 * ScreenshotThrowableConsumer does the same for any Throwable.
 */
package app.configuration.chooser

import app.analytics.events.ConfiguratorErrorHandler
import com.talrerel.osmose.core.controller.errors.ErrorMapper
import io.reactivex.rxjava3.functions.Consumer

internal class ScreenshotExceptionConsumer(private val owner: ConfiguratorErrorHandler) : Consumer<Exception> {

    override fun accept(e: Exception) {
        owner.handleError(ErrorMapper.map(e).error)
    }
}
