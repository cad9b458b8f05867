package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.burov.R

/**
 * Provides flags.
 */
class ChooserFlagProvider
internal constructor(
    private val index: Int,
    private val container: Chooser_Container,
) : () -> Boolean {
    // Index 0 tells whether tabs are shown and 1 whether fullscreen is enabled. Any other index
    // throws NullPointerException. Both values are re-read on every call, not cached.
    override fun invoke(): Boolean =
        when (index) {
            0 -> displayTabs
            1 -> enableFullScreen
            else -> throw NullPointerException()
        }

    /**
     * Is the part chooser fullscreen mode enabled?
     */
    private val enableFullScreen: Boolean
        get() = container.resources.getBoolean(R.bool.enable_part_chooser_fullscreen)

    /**
     * Are the part chooser tabs displayed (never in fullscreen)?
     */
    private val displayTabs: Boolean
        get() = !container.isFullscreenValue && container.resources.getBoolean(R.bool.display_part_chooser_tabs)
}
