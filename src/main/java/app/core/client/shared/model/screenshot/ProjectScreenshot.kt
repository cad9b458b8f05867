package app.core.client.shared.model.screenshot

/**
 * What a screenshot of the configurator shows over its picture, as
 * [app.configurator.launch.ScreenshotLayers] fills it for the renderer's kind of render.
 */
class ProjectScreenshot {
    /** Whether the picture is of the customer's project rather than of the catalogue's products. */
    var isProject: Boolean = false

    /** Whether [overlayText] is written over the picture. */
    var hasOverlay: Boolean = false

    /** The text over the picture, one line per layer. */
    var overlayText: String = ""
}
