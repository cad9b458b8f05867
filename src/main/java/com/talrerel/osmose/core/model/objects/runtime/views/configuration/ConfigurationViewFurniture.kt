package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The furniture line of the view of [configuration]. */
class ConfigurationViewFurniture(
    /** The configuration whose furniture the line shows. */
    val configuration: Configuration,
) : ConfigurationViewItem(ConfigurationViewType.FURNITURE) {
    /** Name of the furniture. */
    fun name(): String = configuration.furniture().name()

    /** The furniture line carries no price of its own: its parts do. */
    override fun price(usage: Usage): String = ""
}
