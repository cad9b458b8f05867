package app.configuration.chooser

import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

/**
 * The renderer's frame after the overlay showed: the scene enters screenshot mode, which tells the
 * screenshot extension to ask for the picture. A failure goes to [context]'s onError.
 */
internal class ScreenshotCallback(
    private val action: ScreenshotTextAction,
    private val context: AppContext,
) : Runnable {
    override fun run() {
        try {
            CommandService.enterScreenshotMode()
        } catch (e: Exception) {
            context.onError(e)
        }
    }
}
