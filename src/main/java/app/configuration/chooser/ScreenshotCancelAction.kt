/*
 * Hides the screenshot overlay when a screenshot is cancelled.
 */
package app.configuration.chooser

internal object ScreenshotCancelAction : Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        context.screenshotOverlay.hide()
    }
}
