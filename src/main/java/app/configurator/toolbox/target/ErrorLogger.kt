package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.messages.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object ErrorLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    // Maps the exception to a user-facing message and displays it. Nothing is rethrown.
    AppContextHolder.messageDisplayer().display(ErrorMessage.mapper.fromException(exception).message)
  }
}
