/*
 * Fills a captured ScreenshotResult from the current request and the app context before the result
 * is mapped to a file.
 */
package app.configuration.chooser

import com.talrerel.osmose.core.controller.utils.CaptureHelper.ScreenshotResult

class ScreenshotRequestUpdater(private val owner: ConfiguratorScreenshotImpl, private val result: ScreenshotResult) :
    Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        val screenshotRequest = owner.currentScreenshotRequest!!
        result.run {
            request = screenshotRequest
            // Automatic screenshots also take the project's first basic configuration, which must
            // exist, and the current item.
            if (screenshotRequest.screenshotType.isAutomatic()) {
                configuration = context.session.projectState.project.basicConfigurations().iterator().next()
                item = context.projectActions.currentItem
            }
            // The title is the running script's definition name, or null when no script runs.
            title = if (context.projectActions.isScriptRunning()) {
                context.projectActions.runningScript?.run { definition().name() }
            } else {
                null
            }
            subtitle = context.projectActions.subtitle()
            description = context.projectActions.description()
        }
    }
}
