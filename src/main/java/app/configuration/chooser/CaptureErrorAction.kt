/*
 * Forwards a capture error to the presenter's onCaptureError; the helper argument is not used.
 */
package app.configuration.chooser

class CaptureErrorAction(
    val outer: CaptureErrorConsumer, val error: Throwable
) : (ConfiguratorHelperImpl) -> Unit {

    override fun invoke(helper: ConfiguratorHelperImpl) {
        outer.outer.outer.presenter.onCaptureError(error)
    }
}
