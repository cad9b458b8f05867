package app.configuration.chooser

internal object ScreenshotErrorAction : Function1<ConfiguratorControllerImpl, Unit> {

    /**
     * Ends the screenshot whose picture could not be saved (its error is already reported).
     */
    override fun invoke(context: ConfiguratorControllerImpl) {
        context.screenshot.onFailure()
    }
}
