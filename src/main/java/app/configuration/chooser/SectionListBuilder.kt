/*
 * Builds a new parent category and adds the given categories as its subcategories, in list order.
 * An empty list yields an empty parent.
 */
package app.configuration.chooser

internal class SectionListBuilder(private val categories: List<ConfiguratorChooser.ChooserCategoryData>) : () -> ConfiguratorChooser.ChooserCategoryData {
    override fun invoke(): ConfiguratorChooser.ChooserCategoryData {
        val result = ConfiguratorChooser.ChooserCategoryData()
        for (category in categories) {
            result.addSubCategory(category)
        }
        return result
    }
}
