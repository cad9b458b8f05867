package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

class FailureRetryHandler(private val owner: ConfiguratorUIImpl, private val enableMultiSelection: Boolean) :
    ErrorCallback {
    override fun onError(exception: Exception) {
        // Points of information are turned off before the message shows, and hidden in the
        // 3D view too.
        owner.setPointsOfInformationEnabled(false)
        AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
    }
}
