package com.talrerel.osmose.core.controller.listeners

/** Told when the configurator's buttons are to be shown or brought up to date. */
interface ConfiguratorButtonsListener {

    /** Shows the buttons, at once when [now]. */
    fun displayButtons(now: Boolean)

    /** The bookmark state of the product shown changed. */
    fun updateBookmarkButton()

    /** The configurations shown or selected changed. */
    fun updateConfigRelatedButtons()

    /** The multi-selection was switched on or off. */
    fun updateMultiselectionStatus()

    /** The price display changed. */
    fun updatePriceToggle()

    /** The project changed. */
    fun updateProjectRelatedButtons()
}
