/*
 * Turns pairs of a chooser section and its accessories into chooser items grouped by section, for
 * use as an RxJava map step. It first gathers the accessories of every section and fills them in
 * one data-layer call against the configuration's catalog. Then each section that has accessories
 * gets one category of items, wrapped in an ItemToConvert. The result is a Flowable of those
 * wrappers, returned as Any.
 */
package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserCategoryData
import app.configuration.chooser.ConfiguratorChooser.ChooserSection
import app.configuration.chooser.ConfiguratorHelperImpl.ItemToConvert
import app.datalayer.cache.DataLayers
import app.datalayer.fill.FillMode
import text.Pair
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class ChooserItemsBuilder(private val configuration: Configuration) : Function<List<Pair<ChooserSection, MutableList<Accessory>>>, Any> {
    override fun apply(sections: List<Pair<ChooserSection, MutableList<Accessory>>>): Any {
        // Gathering first lets a single fill call cover every section. An accessory that appears
        // in several sections is kept once per section.
        val accessories = arrayListOf<Accessory>().apply {
            sections.forEach {
                addAll(it.second)
            }
        }
        DataLayers.accessories().fillAccessories(
            accessories,
            configuration.requireCatalog(),
            FillMode.ALL,
        )
        val sectionCategories: MutableList<ItemToConvert> = ArrayList()
        sections.forEach {
            val section = it.first
            val accessories = it.second
            val sectionCategory = ItemToConvert().also { pair -> pair.section = section }
            val category = ChooserCategoryData()
            // Sections without accessories are left out
            if (accessories.isNotEmpty()) {
                // Section number 0 gets no leading item. Any other section starts with an item
                // that holds only its number, followed by its accessory items. For example,
                // section 2 with three accessories yields four items, and section 0 with three
                // yields three.
                if (it.first.sectionNumber != 0) {
                    category.addItem(PartChooserItem(section.sectionNumber))
                }
                for (accessory in accessories) {
                    category.addItem(PartChooserItem(section.sectionNumber, accessory))
                }
                if (category.items.isNotEmpty()) {
                    sectionCategory.categories.add(category)
                }
                sectionCategories.add(sectionCategory)
            }
        }
        // The Flowable is returned typed as Any, so the consuming step has to treat it as a
        // Flowable of ItemToConvert. Its order follows the input sections.
        return Flowable.fromIterable(sectionCategories)
    }
}
