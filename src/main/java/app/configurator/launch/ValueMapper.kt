package app.configurator.launch

import app.core.client.base.feature.screenshot.options.ScreenshotParams
import app.core.client.base.util.Pair
import n1.b.a.e.n

class ValueMapper
(
    val value: Pair<*, *>,
) : n<ScreenshotParams, Pair<*, *>> {
    // Ignores the params and always returns the value given at construction.
    override fun apply(w: ScreenshotParams): Pair<*, *> {
        return value
    }
}
