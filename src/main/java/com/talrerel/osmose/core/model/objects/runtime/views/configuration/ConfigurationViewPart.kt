package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The line of one [part] displayed on [configuration]. */
class ConfigurationViewPart(
    /** The configuration the part is displayed on. */
    val configuration: Configuration,
    /** The accessory or shade of the line. */
    val part: BasePart<*>,
) : ConfigurationViewItem(if (part is Accessory) ConfigurationViewType.ACCESSORY else ConfigurationViewType.SHADE) {
    /** The part's price in the catalogue of the furniture, empty when the part has none. */
    override fun price(usage: Usage): String {
        val price = part.price() ?: return ""
        return PriceUtils.priceAsString(configuration.requireCatalog(), price)
    }
}
