package com.talrerel.osmose.core.model.objects.runtime.price

import com.talrerel.osmose.core.model.objects.server.BasePart
import java.math.BigDecimal

/**
 * Prices of a configuration.
 */
class ConfigurationPrices {
    private val parts = PartPrices()

    /** Prices of single parts. */
    fun parts(): PartPrices = parts

    /**
     * Prices of the parts of a configuration.
     */
    class PartPrices internal constructor() {
        /**
         * Price of [part] before the catalogue coefficient is applied; zero when the part has no
         * price.
         */
        fun priceNoCoeff(part: BasePart<*>): BigDecimal = part.price() ?: BigDecimal.ZERO
    }
}
