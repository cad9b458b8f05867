/*
 * Stateless singleton predicate that is true only for ConfigurableTargetsTab instances, including
 * subclasses.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.tab.ChooserTab
import app.chooser.tab.ConfigurableTargetsTab

/**
 * Matches the [ConfigurableTargetsTab] tabs.
 */
object ChooserItemTypeFilter : (ChooserTab) -> Boolean {
    override fun invoke(tab: ChooserTab): Boolean = tab is ConfigurableTargetsTab
}
