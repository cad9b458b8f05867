package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.messages.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object ExceptionLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    // Shows the mapped error message to the user. The exception is not rethrown.
    AppContextHolder.messageDisplayer().display(ErrorMessage.mapper.fromException(exception).message)
  }
}
