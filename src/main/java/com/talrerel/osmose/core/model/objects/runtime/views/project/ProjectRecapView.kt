package com.talrerel.osmose.core.model.objects.runtime.views.project

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import java.math.BigDecimal

/**
 * One line of a recap: a quantity of a configuration of a project.
 *
 * @property configuration the configuration the line shows.
 * @property quantity how many of it the line counts.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    private val project: Project,
    var quantity: Int,
) {
    /** The project the configuration belongs to. */
    fun project(): Project = project

    /**
     * The lines of the configuration: its furniture (when set), then each accessory, then each
     * shade displayed.
     */
    val items: List<ConfigurationViewItem>
        get() = buildList {
            if (configuration.hasFurniture()) {
                add(ConfigurationViewFurniture(configuration))
            }
            configuration.accessories().values.mapTo(this) { ConfigurationViewPart(configuration, it) }
            configuration.shades().values.mapTo(this) { ConfigurationViewPart(configuration, it) }
        }

    /** Price of the line: the price of the displayed parts, times [quantity]. */
    fun totalPrice(): BigDecimal {
        val prices = configuration.prices().parts()
        val unit = (configuration.accessories().values + configuration.shades().values)
            .fold(BigDecimal.ZERO) { total, part -> total.add(prices.priceNoCoeff(part)) }
        return unit.multiply(BigDecimal(quantity))
    }

    /** Ecotax of the line: the ecotax of the displayed shades, times [quantity]. */
    fun totalEcotax(): BigDecimal =
        configuration.shades().values
            .fold(BigDecimal.ZERO) { total, shade -> total.add(shade.ecotax() ?: BigDecimal.ZERO) }
            .multiply(BigDecimal(quantity))

    companion object {
        /** The line of one [configuration] of [project]. */
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView =
            ProjectRecapView(configuration, project, 1)
    }
}
