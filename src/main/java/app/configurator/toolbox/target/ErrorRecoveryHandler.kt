package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

class ErrorRecoveryHandler(private val owner: ConfiguratorUIImpl, private val enableMultiSelection: Boolean) :
    ErrorCallback {
    override fun onError(exception: Exception) {
        // Points of configuration are turned off before the message shows, and hidden in the
        // 3D view too.
        owner.setPointsOfConfigurationEnabled(false)
        AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
    }
}
