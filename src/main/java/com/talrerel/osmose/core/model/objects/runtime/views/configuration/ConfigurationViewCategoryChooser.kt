package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The line of [configuration] that opens the choice of its shades' categories; it has no price. */
class ConfigurationViewCategoryChooser(
    /** The configuration whose shades' categories are chosen. */
    val configuration: Configuration,
) : ConfigurationViewItem(ConfigurationViewType.SHADE) {
    override fun price(usage: Usage): String = ""
}
