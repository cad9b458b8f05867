/*
 * Error callback that maps any exception through ErrorMessage.mapper and shows the resulting
 * message on the analytics tracker's display.
 */
package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object ErrorLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
  }
}
