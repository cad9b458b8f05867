/*
 * Keeps product sheet fields in a 50-entry LRU map keyed by field id and loads missing ones
 * through the productSheetFields provider. linkFurnitureFields serves what it can from the cache
 * and batches the unknown ids into one load. fieldsOf always queries a whole group. Every load
 * goes through loadFields, which stores each row both in the cache and in the caller's map.
 */
package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.toolkit.cache.LRUCache
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import com.talrerel.osmose.core.model.objects.server.Structure

class ProductSheetFieldCache(instance: DataLayer) : BaseDataLayer(instance) {
    val cache = LRUCache<Long, ProductSheetField>(50)

    override fun invalidate() {
        cache.clear()
    }

    /**
     * Repeated field ids are queried once because ids is a set. An item whose field is neither
     * cached nor returned by the load gets a null linked item.
     */
    fun linkFurnitureFields(furnitureItems: Collection<FurnitureDynamicField>) {
        if (furnitureItems.isEmpty()) {
            return
        }
        val ids = mutableSetOf<Long>()
        val linkedFields = mutableMapOf<Long, ProductSheetField>()
        furnitureItems.forEach { item ->
            cache[item.dynamicFieldId()]?.let { linkedFields[item.dynamicFieldId()] = it }
                ?: ids.add(item.dynamicFieldId())
        }
        if (ids.isNotEmpty()) {
            loadFields(linkedFields, null, ids)
        }
        for (item in furnitureItems) {
            item.setLinkedItem(linkedFields[item.dynamicFieldId()])
        }
    }

    /**
     * Loads the product sheet fields of [associatedCatalog] into the cache, so that the sheets of
     * [structures] find them there. Structures hold no field of their own: nothing is set on them,
     * and nothing is loaded when there are none.
     */
    fun prepare(structures: Collection<Structure>, associatedCatalog: Catalog) {
        if (structures.isEmpty()) {
            return
        }
        loadFields(mutableMapOf(), associatedCatalog.id, emptyList())
    }

    /**
     * Queries on every call, even when the fields are cached. The result follows the cursor's row
     * order because mutableMapOf keeps insertion order.
     */
    fun fieldsOf(groupId: Long): Collection<ProductSheetField> =
        mutableMapOf<Long, ProductSheetField>()
            .also { loadFields(it, groupId, emptyList()) }
            .values

    /**
     * The callers shown pass either a group id with no ids, or null with the ids to fetch.
     */
    private fun loadFields(
        target: MutableMap<Long, ProductSheetField>,
        groupId: Long?,
        ids: Collection<Long>
    ) {
        cacheManager()
            .productSheetFields()
            .resultsFor(groupId, ids)
            .use { cursor ->
                val tempData =
                    ProductSheetField.ProductSheetFieldTempData()
                while (cursor.moveToNext()) {
                    extractField(cursor, tempData).also {
                        cache[it.id()] = it
                        target[it.id()] = it
                    }
                }
            }
    }

    private fun extractField(
        c: DataCursor,
        tempData: ProductSheetField.ProductSheetFieldTempData
    ) = tempData.apply {
        id = c.getLong(0)
        // Column 1 is not read. The name is capitalized, and predefinedSearchField is cleared so
        // no value from the previous row remains.
        type = FieldType.fromValue(c.getString(2))
        name = AppHelpers.capitalizeTitle(c.getString(3))
        position = c.getLong(4)
        icon = c.getNullableString(5)
        units = c.getNullableString(6)
        predefinedSearchField = null
        searchType = FieldSearchType.fromValue(c.getString(7))
        searchName = c.getNullableString(8)
    }.let { ProductSheetField(tempData) }
}
