package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * The line of [configuration] that opens the choice of its accessories, on [targetedAccessory]'s
 * location (null: on the points of configuration); it has no price.
 */
class ConfigurationViewAccessoryChooser(
    /** The configuration whose accessories are chosen. */
    val configuration: Configuration,
    /** The accessory whose location is chosen for, or null. */
    val targetedAccessory: BasePart<*>?,
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY) {
    override fun price(usage: Usage): String = ""
}
