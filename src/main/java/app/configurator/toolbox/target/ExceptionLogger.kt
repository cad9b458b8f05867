/*
 * Singleton error callback: each exception is mapped through ErrorMessage.mapper, and the mapped
 * message is shown on the analytics tracker's display.
 */
package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object ExceptionLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
  }
}
