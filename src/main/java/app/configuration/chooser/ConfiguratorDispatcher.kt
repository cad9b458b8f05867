package app.configuration.chooser

/** What the configurator's photo tools save with the screen's state. */
object ConfiguratorDispatcher {

    /** The keys of the photo tools' saved values. */
    enum class SavedStateKeys {
        /** The capture the eraser works on. */
        ERASER_CAPTURE,

        /** The path of the eraser's result not saved yet. */
        ERASER_TEMP_FILE,

        /** Whether the eraser brings the capture back to its original photo. */
        ERASER_RESET_CAPTURE,
    }
}
