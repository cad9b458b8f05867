package app.settings

import app.configuration.chooser.ConfiguratorChooser

/**
 * Inner part of a selection.
 */
interface ContentView {

    /**
     * Hide content
     */
    fun hideContent()

    /**
     * Show content
     */
    fun showContent()

    /**
     * Display a selection
     *
     * @param config chooser configuration
     */
    fun showSelection(config: ConfiguratorChooser.ChooserConfiguration)

    /**
     * Clear the selection.
     */
    fun clear()

}
