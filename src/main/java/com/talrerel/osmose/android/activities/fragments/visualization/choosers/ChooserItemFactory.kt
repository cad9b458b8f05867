/*
 * Builds a ConfigurationTab for each ChooserSection passed in, with every tab sharing the one
 * ChooserConfiguration captured at construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.tab.ConfigurationTab
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSection

/**
 * Maps [ChooserSection] into a [ConfigurationTab].
 */
internal class ChooserItemFactory(private val configuration: ChooserConfiguration) : (ChooserSection) -> ConfigurationTab {
    /**
     * Creates a new tab on every call; none is reused.
     */
    override fun invoke(section: ChooserSection) = ConfigurationTab(configuration, section)
}
