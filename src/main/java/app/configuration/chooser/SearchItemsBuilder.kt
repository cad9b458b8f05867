package app.configuration.chooser

import app.core.util.ListUtils
import app.data.access.Repositories
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.objects.server.ServerTagBase
import com.talrerel.osmose.core.model.objects.server.ServerTagBase.ServerTagType.CATEGORIZED
import com.talrerel.osmose.core.model.objects.server.ServerTagBase.ServerTagType.SIMPLE

/**
 * Action building the search item list of the chooser.
 */
class SearchItemsBuilder(
    val configuration: Configuration,
    val tagIds: Set<Long>,
    val partInfo: ConfiguratorChooser.PartLoadingInfo,
    val items: MutableList<Any>
) : (ConfiguratorHelperImpl) -> Boolean {

    /**
     * Appends to items without clearing them, so callers start from the list they want extended.
     */
    override fun invoke(helper: ConfiguratorHelperImpl): Boolean {
        // All the tags are in a unique collection.
        val tags = Repositories.tags().tagsFor(configuration.requireCatalog(), tagIds)
        // Let's sort them in two smaller sub-collections : the simple tags and the categorized tags.
        val singleTags = ArrayList<ServerTagBase>()
        // Categorized tags sharing one categoryOrName() key end up in a single group. HashMap
        // keeps no order, so the later sort sets the final order.
        val multiGroups = HashMap<String, ServerTag.ServerTags>()
        for (tag in tags) {
            if (tag.isCategorized) {
                // The first tag of a key creates its group, and later tags with that key join it.
                if (multiGroups.containsKey(tag.categoryOrName())) {
                    multiGroups[tag.categoryOrName()]!!.add(tag)
                } else {
                    multiGroups[tag.categoryOrName()] = ServerTag.ServerTags(tag)
                }
            } else {
                singleTags.add(tag)
            }
        }
        // We retrieve the current shade search.
        // We will use it to match the tags correctly selected.
        val shading = helper.controller!!.services.shadeSearch(partInfo)
        // Let's order and merge all the tags and groups in a single list.
        val aggregatedTags = ArrayList<ServerTagBase>()
        // Single tags and groups share ServerTagBase, so one sort orders both kinds together.
        aggregatedTags.addAll(singleTags)
        aggregatedTags.addAll(multiGroups.values)
        // And we sort all the choices.
        ListUtils.sort(aggregatedTags)
        val allChoicesLabel = Model.instance().text(Strings.SEARCH_ITEM_ALL)
        // Every item, sub item and separator takes a cell. For a simple tag then a group of 3 sub
        // items: tag 0, separator 1, group 2, sub items 3-5, separator 6, string item 7.
        var cellIndex = 0
        for (tag in aggregatedTags) {
            when (tag.type()) {
                SIMPLE -> {
                    val basic = SearchItemBasic(tag as ServerTag?, cellIndex++)
                    // The saved selection is looked up by the item's position.
                    basic.loadSelection(shading.selectedTagIdsForGroup(basic.position))
                    items.add(basic)
                    items.add(SearchItemSeparator(cellIndex++))
                }
                CATEGORIZED -> {
                    val tagGroup = tag as ServerTag.ServerTags
                    val tagTree =
                        SearchItemMultiple(configuration.requireCatalog(), allChoicesLabel, tagGroup.category(), cellIndex++)
                    tagTree.addChoices(tagGroup.tags())
                    // The sub items of the group take the following cells.
                    cellIndex += tagTree.subItems().size
                    // The selection is loaded after the choices are added and the sub item cells
                    // are reserved.
                    tagTree.loadSelection(shading.selectedTagIdsForGroup(tagTree.position))
                    items.add(tagTree)
                    items.add(SearchItemSeparator(cellIndex++))
                }
                else -> throw IllegalArgumentException("Unsupported tag type : " + tag.type())
            }
        }

        // Last thing : the string query search item.
        val string =
            SearchItemString(ModelConfiguration.capitalizedWithColon(Strings.SEARCH_STRING_LABEL), cellIndex)
        // Restores the query text from the current shade search.
        string.value = shading.text
        // Returns whatever items.add reports for the string item.
        return items.add(string)
    }
}
