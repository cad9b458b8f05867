package com.talrerel.osmose.core.model.utils

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.math.RoundingMode

/** Prices written for the user. */
object PriceUtils {
    /**
     * [price] (without coefficient) in [catalog]: times the catalogue's coefficient, with two
     * decimals, then the catalogue's currency, e.g. "1250.00 €".
     */
    fun priceAsString(catalog: Catalog, price: BigDecimal): String =
        amountAsString(catalog, price.multiply(BigDecimal.valueOf(catalog.defaultPriceCoefficient())))

    /**
     * The ecotax sentence for [ecotax] in [catalog] (the [Strings.SENTENCE_ECOTAX] text, then the
     * amount), or null when there is no ecotax.
     */
    fun ecotaxAsString(catalog: Catalog, ecotax: BigDecimal): String? =
        if (ecotax.signum() == 0) {
            null
        } else {
            Model.instance().text(Strings.SENTENCE_ECOTAX) + " " + amountAsString(catalog, ecotax)
        }

    private fun amountAsString(catalog: Catalog, amount: BigDecimal): String =
        amount.setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + catalog.currency()
}
