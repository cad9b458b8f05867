package com.talrerel.osmose.core.model.objects.runtime.price

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

/**
 * Prices of a configuration.
 */
class ConfigurationPrices(private val configuration: Configuration) {
    private val parts = PartPrices()

    /** Prices of single parts. */
    fun parts(): PartPrices = parts

    /**
     * The configuration's price: its structure's, accessories' and shades' prices times the
     * catalogue's coefficient, in the catalogue's currency; null when it has no structure, so no
     * price.
     */
    fun totalAsString(): String? = total()?.let(::format)

    /** The configuration's price (see [totalAsString]) as a number; null when it has no structure. */
    fun total(): BigDecimal? {
        val structure = configuration.structure() ?: return null
        val parts = configuration.accessories().values + configuration.shades().values
        val total = parts.fold(BigDecimal.valueOf(structure.price())) { sum, part -> sum + this.parts.priceNoCoeff(part) }
        return total.multiply(BigDecimal.valueOf(configuration.requireCatalog().defaultPriceCoefficient()))
    }

    /** The ecotax of the configuration's shades, in the catalogue's currency; null when none. */
    fun totalEcotaxAsString(): String? {
        val ecotax = configuration.shades().values.mapNotNull { it.ecotax() }
        return if (ecotax.isEmpty()) null else format(ecotax.fold(BigDecimal.ZERO, BigDecimal::add))
    }

    /** [amount] in the catalogue's currency. */
    fun format(amount: BigDecimal): String {
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(configuration.requireCatalog().currency())
        return format.format(amount)
    }

    companion object {
        /** [price] followed, when there is an [ecotax], by the eco-tax sentence and [ecotax]. */
        @JvmStatic
        fun withEcotax(price: String?, ecotax: String?): String? =
            if (price == null || ecotax == null) price else "$price ${Model.instance().text(Strings.SENTENCE_ECOTAX)} $ecotax"

        /**
         * The total price of [configurations] and of their ecotax, in the catalogue's currency of
         * the first; the ecotax is null when none has any, both are null without configurations.
         */
        @JvmStatic
        fun totalPriceAndEcotaxAsString(configurations: Collection<Configuration>): Pair<String?, String?> {
            val first = configurations.firstOrNull() ?: return null to null
            var total = BigDecimal.ZERO
            var ecotax: BigDecimal? = null
            for (configuration in configurations) {
                total += configuration.prices().total() ?: BigDecimal.ZERO
                configuration.shades().values.mapNotNull { it.ecotax() }.forEach { ecotax = (ecotax ?: BigDecimal.ZERO) + it }
            }
            return first.prices().format(total) to ecotax?.let { first.prices().format(it) }
        }
    }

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
