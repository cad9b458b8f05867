/*
 * Gives the chooser a tab for one product configuration, optionally narrowed to a section.
 * Equality and hashing use the category together with the section object. Ordering among these
 * tabs compares the category first, then the section through AppHelpers.compareNullable. Title,
 * icon and sortOrder never take part in identity or order.
 */
package app.chooser.tab

import app.chooser.tab.ChooserTab.ChooserTabType
import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorChooser.ConfigurationType
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import text.HashUtils

/**
 * Tab representing a product configuration.
 * 1. Which sort of object is being configured with this tab ?
 * 2. What is the title of this configuration ?
 * 3. What is the icon of this tab ?
 * 4. What is the order of this config ?
 */
class ConfigurationTab(
        chooserConfiguration: ChooserConfiguration,
        private val option: ChooserSection?
) : ChooserTab(ChooserTabType.CONFIGURATION) {

    val category: ConfigurationType = chooserConfiguration.configurationType
    private val title: String?
    private val icon: Int
    /**
     * Holds the section number, or 0 when there is no section; compareToInternal does not read it.
     */
    val sortOrder: Int

    init {
        // Falls back to the configuration title both when there is no section and when the
        // section's locationName is null, so the title can still end up null.
        title = option?.locationName ?: chooserConfiguration.title

        // Only ACCESSORIES gets the accessories icon; every other category shows the shades icon.
        icon = if (category == ConfigurationType.ACCESSORIES) {
            R.drawable.ic_config_accessories
        } else {
            R.drawable.ic_config_shades
        }

        sortOrder = if (option != null) {
            option.sectionNumber
        } else {
            0
        }
    }

    override fun getIcon(): Int {
        return icon
    }

    override fun getTitle(): String? {
        return title
    }

    /**
     * Hashes the same two values that equalsInternal compares, so equal tabs share a hash code.
     */
    override fun hashCodeInternal(): Int {
        return HashUtils.hash(
                HashUtils.hash(0, category),
                option)
    }

    override fun toString(): String {
        return category.toString() + "  " + option?.locationName
    }

    override fun compareToInternal(other: ChooserTab): Int {
        if (other !is ConfigurationTab) {
            return type.baseOrder.compareTo(other.type.baseOrder)
        }
        // Category decides first. Only tabs of the same category go on to compare their sections,
        // and compareNullable receives sections that may be null.
        val categoryComparison = category.compareTo(other.category)
        return if (categoryComparison == 0) {
            AppHelpers.compareNullable(option, other.option)
        } else {
            categoryComparison
        }
    }

    override fun equalsInternal(other: ChooserTab?): Boolean {
        if (other !is ConfigurationTab) {
            return false
        }
        return if (category != other.category) {
            false
        } else option == other.option
    }
}
