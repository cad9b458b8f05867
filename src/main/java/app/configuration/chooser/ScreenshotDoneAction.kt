package app.configuration.chooser

internal object ScreenshotDoneAction : Function1<ConfiguratorControllerImpl, Unit> {

    /**
     * Hides the overlay once the picture is handled, and tells the screens that it is ready.
     */
    override fun invoke(context: ConfiguratorControllerImpl) {
        context.screenshotOverlay.hide()
        context.onScreenshotReady()
    }
}
