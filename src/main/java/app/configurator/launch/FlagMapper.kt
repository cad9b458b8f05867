/*
 * Maps any incoming Boolean to the screenshot request fixed at construction, ignoring the flag's
 * value.
 */
package app.configurator.launch

import app.configuration.chooser.ConfiguratorScreenshotImpl.ScreenshotRequest as ScreenshotParams
import io.reactivex.rxjava3.functions.Function

class FlagMapper
    (
    val options: ScreenshotParams,
) : Function<Boolean, ScreenshotParams> {
    override fun apply(w: Boolean): ScreenshotParams {
        return options
    }
}
