/*
 * Predicate over chooser tabs that accepts only ConfigurationTab instances whose category equals
 * the type fixed at construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.tab.ChooserTab
import app.chooser.tab.ConfigurationTab
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType

/**
 * Matches the [ConfigurationTab] tabs of the given [ConfigurationType].
 */
internal class ChooserItemMatcher(private val type: ConfigurationType) : Function1<ChooserTab, Boolean> {
    /**
     * The is-check smart-casts tab so category can be read; any other tab type yields false.
     */
    override fun invoke(tab: ChooserTab): Boolean = tab is ConfigurationTab && tab.category == type
}
