/*
 * Queues a ScreenshotCallback under the SCREENSHOT_TEXT task key; the callback receives this
 * action, so it can read owner, camera and dimensionConfig, plus the app context.
 */
package app.configuration.chooser

import com.talrerel.osmose.visualization.gdxengine.basics3d.dimension.DimensionConfig
import com.talrerel.osmose.visualization.gdxengine.manip.CameraAnimator

internal class ScreenshotTextAction(
    val owner: ConfiguratorScreenshotImpl,
    val camera: CameraAnimator.PoseCamera?,
    val dimensionConfig: DimensionConfig?,
) : Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        context.tasks.put(
            "SCREENSHOT_TEXT",
            ScreenshotCallback(
                this,
                context,
            ),
        )
    }
}
