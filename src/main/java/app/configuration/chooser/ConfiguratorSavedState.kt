package app.configuration.chooser

/** What the configurator's extensions save with the screen's state. */
object ConfiguratorSavedState {

    /** The keys of the saved values. */
    enum class Key {
        /** The path of the last screenshot. */
        SCREENSHOT_FILE,
    }
}
