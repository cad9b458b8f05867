/*
 * Tells every product list whether the pending screenshot request is a project screenshot; with no
 * request the flag is false.
 */
package app.configuration.chooser

internal class ProjectScreenshotFlagUpdater(private val owner: ConfiguratorScreenshotImpl) : Function1<AppContext, Unit> {

    override fun invoke(context: AppContext) {
        for (invalidatableProductList in context.productLists.all()) {
            val isProjectScreenshot = owner.currentScreenshotRequest?.run {
                screenshotType.isProjectScreenshot()
            } ?: false
            invalidatableProductList.setProjectScreenshot(isProjectScreenshot)
        }
    }
}
