/*
 * Shows the screenshot overlay as a screenshot starts.
 */
package app.configuration.chooser

internal object ScreenshotStartAction : Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        context.screenshotOverlay.show()
    }
}
