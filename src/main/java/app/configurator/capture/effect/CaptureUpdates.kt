package app.configurator.capture.effect

import com.talrerel.osmose.core.controller.controllers.configurator.helpers.ConfiguratorContext
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture

/**
 * The photo of [capture] changed: the project shown keeps it among its user captures (added when it
 * is not there yet) and counts as changed by the user.
 */
fun ConfiguratorContext.updateCapture(capture: BaseCapture) {
    val captures = projectState.project.environment().userCaptures()
    if (capture is UserCapture && capture !in captures.all()) captures.add(listOf(capture))
    projectState.project.setUserModified(true)
}
