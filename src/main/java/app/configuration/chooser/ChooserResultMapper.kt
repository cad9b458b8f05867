/*
 * Folds the category tree of each section into the final chooser results. The helper cleans each
 * section's categories, and the first remaining category becomes that section's data. All
 * sections' part instances are gathered and passed through the supplied mapper to build the
 * chooser items.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserConfiguration
import app.configuration.chooser.ConfiguratorHelperImpl.ItemToConvert
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import io.reactivex.rxjava3.functions.Function

internal class ChooserResultMapper(
    private val outer: ConfiguratorHelperImpl,
    private val chooserConfiguration: ChooserConfiguration,
    private val mapper: (MutableList<PartInstance>) -> MutableList<PartChooserItem>,
) : Function<MutableList<ItemToConvert>, ConfiguratorChooser.ChooserResults> {
    override fun apply(sectionCategories: MutableList<ItemToConvert>): ConfiguratorChooser.ChooserResults {
        val sectionDataList = mutableListOf<ConfiguratorChooser.ChooserSectionData>()
        val instances: MutableList<PartInstance> = ArrayList()
        // The shade category update runs once per section inside this loop. Each run covers the
        // list built so far, so data from earlier sections is passed in again on every pass.
        for (sectionCategory in sectionCategories) {
            // A section whose cleaned tree is empty adds no section data but still contributes its
            // instances.
            val categories = sectionCategory.categories
            // Clean the category tree
            outer.cleanCategoryTree(categories, true)

            // Category needs to be put into the result
            categories.firstOrNull()?.let { sectionDataList.add(ConfiguratorChooser.ChooserSectionData(chooserConfiguration, sectionCategory.section, it)) }

            // Determine if we need to add shade category
            outer.updateDefaultShadeCategoryOfSections(chooserConfiguration, sectionDataList)

            // Collect the section's instances
            sectionCategory.section?.let { instances.addAll(it.instances) }
        }
        // The mapper receives every section's instances in section order, flattened into one list.
        return ConfiguratorChooser.ChooserResults(
            sectionDataList,
            mapper(instances),
        )
    }
}
