package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The line of [configuration] that opens the choice of another product in its place; it has no price. */
class ConfigurationViewProductChooser(
    /** The configuration to replace. */
    val configuration: Configuration,
) : ConfigurationViewItem(ConfigurationViewType.FURNITURE) {
    override fun price(usage: Usage): String = ""
}
