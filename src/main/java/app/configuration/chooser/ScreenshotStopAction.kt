/*
 * Hides the screenshot overlay after the mode stream fails.
 */
package app.configuration.chooser

internal object ScreenshotStopAction : Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        context.screenshotOverlay.hide()
    }
}
