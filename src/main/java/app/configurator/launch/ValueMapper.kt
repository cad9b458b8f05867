/*
 * Maps any incoming screenshot request to the Pair fixed at construction, discarding the request
 * itself.
 */
package app.configurator.launch

import app.configuration.chooser.ConfiguratorScreenshotImpl.ScreenshotRequest as ScreenshotParams
import io.reactivex.rxjava3.functions.Function
import text.Pair

class ValueMapper
(
    val value: Pair<*, *>,
) : Function<ScreenshotParams, Pair<*, *>> {
    override fun apply(w: ScreenshotParams): Pair<*, *> {
        return value
    }
}
