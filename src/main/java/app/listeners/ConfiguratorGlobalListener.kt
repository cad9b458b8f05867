package app.listeners

/**
 * Told by the configurator of the changes that concern its own parts (the toolboxes, the top
 * banner's recap, the multi-selection), as opposed to its screens.
 */
interface ConfiguratorGlobalListener {
    /** A screen joined: the toolbox state is brought to it. */
    fun refreshToolboxState()

    /** The 3D or AR view is displayed. */
    fun onAr3dDisplayed()

    /** The project or its prices changed: the recap is computed again. */
    fun refreshRecap()

    /** The multi-selection is switched on or off ([isEnabled]). */
    fun setMultiselectionEnabled(isEnabled: Boolean)

    /** Every item of the screens is deselected. */
    fun deselectAllItems()

    /** The configurator lets go of this listener. */
    fun dispose()
}
