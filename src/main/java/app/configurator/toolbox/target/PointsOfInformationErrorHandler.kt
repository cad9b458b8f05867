package app.configurator.toolbox.target

import app.analytics.events.AppContextHolder
import core.errors.ErrorMessage
import com.talrerel.osmose.visualization.gdxengine.tasks.callbacks.ErrorCallback

class PointsOfInformationErrorHandler(private val owner: ConfiguratorUIImpl, private val notify3D: Boolean) :
    ErrorCallback {
    override fun onError(exception: Exception) {
        // Points of information are turned off before the message shows, with the 3D view told
        // as the caller that showed them asked.
        owner.setPointsOfInformationEnabled(false, notify3D)
        AppContextHolder.AnalyticsTracker.display().show(ErrorMessage.mapper.map(exception).message)
    }
}
