package com.talrerel.osmose.core.model.objects.runtime.views

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices

/**
 * What the configurator's top banner recaps of the product selected: the [parts] it is made of
 * (its accessories and shades), by name.
 */
class TopBannerRecap(
    /** The names of the parts. */
    val parts: List<String>,
) {
    /** Whether the banner shows for a configuration, and whether it offers its accessories. */
    class BannerMode(
        /** Whether the banner shows. */
        val isBannerEnabled: Boolean,
        /** Whether the banner offers the accessory chooser. */
        val displayAccessoryChooser: Boolean,
    )

    companion object {
        /**
         * The banner's mode for [configuration]: shown for a product (not for none, nor for a
         * room), offering its accessories when it has some.
         */
        @JvmStatic
        fun bannerMode(configuration: Configuration?): BannerMode {
            val product = configuration?.takeIf { !it.isRoom && it.hasFurniture() }
            return BannerMode(product != null, product?.accessories()?.isNotEmpty() == true)
        }

        /**
         * The recap of [configurations]: each one's name, followed by its price when it has one
         * and the prices are shown ([priceDisplay], null when they are hidden), then its
         * accessories and shades.
         */
        @JvmStatic
        fun of(configurations: List<Configuration>, priceDisplay: Model.PriceDisplayMode?): TopBannerRecap =
            TopBannerRecap(configurations.flatMap { configuration ->
                val price = priceDisplay?.let {
                    if (Model.rawPriceDisplay(it)) configuration.prices().totalAsString()
                    else ConfigurationPrices.withEcotax(configuration.prices().totalAsString(), configuration.prices().totalEcotaxAsString())
                }
                listOf(listOfNotNull(configuration.name(), price).joinToString(" ")) +
                    configuration.accessories().values.map { it.name() } +
                    configuration.shades().values.map { it.name() }
            })
    }
}
