package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import com.talrerel.osmose.core.controller.messages.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

object StatusErrorLogger : ErrorCallback {
  override fun onError(exception: Exception) {
    // Displays the message mapped from the exception. The error stops here.
    AppContextHolder.messageDisplayer().display(ErrorMessage.mapper.fromException(exception).message)
  }
}
