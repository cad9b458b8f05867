package app.configurator.launch

import app.configuration.chooser.ConfiguratorScreenshotImpl.ScreenshotRequest as ScreenshotParams
import n1.b.a.e.n

class FlagMapper
    (
    val options: ScreenshotParams,
) : n<Boolean, ScreenshotParams> {
    // Ignores the Boolean and always returns the options given at construction.
    override fun apply(w: Boolean): ScreenshotParams {
        return options
    }
}
