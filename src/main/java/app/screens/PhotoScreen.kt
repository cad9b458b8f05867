package app.screens

/**
 * A screen of the configurator that lists photos.
 */
interface PhotoScreen {

    /** Lists the photos again. */
    fun refresh()
}
