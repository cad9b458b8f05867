/*
 * Error callback object: an exception goes through ErrorMessage.mapper, and the mapped message is
 * shown through the analytics tracker's display.
 */
package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object StatusErrorLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
  }
}
