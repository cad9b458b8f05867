package app.configurator.launch

/** What a capture of the configurator is taken for. */
enum class ScreenshotType {
    /** A screenshot the user takes and shares. */
    SCREENSHOT,

    /** The photo of a project, kept with it and sent with its recap. */
    PROJECT,
}
