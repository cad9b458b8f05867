package app.configurator.launch

import app.configuration.chooser.ConfiguratorScreenshotImpl.ScreenshotRequest as ScreenshotParams
import n1.b.a.e.n
import text.Pair

class ValueMapper
(
    val value: Pair<*, *>,
) : n<ScreenshotParams, Pair<*, *>> {
    // Ignores the params and always returns the value given at construction.
    override fun apply(w: ScreenshotParams): Pair<*, *> {
        return value
    }
}
