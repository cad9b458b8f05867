package app.datalayer.cache

import app.cache.table.BaseCache
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.DataLayer.DataLayerType
import app.datalayer.fill.FillMode
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Reads the furniture of the catalogue cache. It keeps nothing: every call queries the table.
 */
class FurnitureDataLayer(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The furniture of [category], only the furniture that can be shown in 3D when
     * [onlyDisplayable] is set, in the furniture order of the category's catalog. Empty when the
     * category holds none.
     */
    fun furnituresOfCategory(category: Category, onlyDisplayable: Boolean): List<Furniture> {
        val catalog = category.catalog()
        return cacheManager().furnitures()
            .resultsFor(listOf(category.id()), onlyDisplayable, catalog.sorting().furnitures)
            .use { cursor ->
                val furnitures = ArrayList<Furniture>()
                val tempData = Furniture.FurnitureTempData()
                while (cursor.moveToNext()) {
                    furnitures.add(extractFurniture(cursor, catalog, tempData))
                }
                furnitures
            }
    }

    /**
     * The furniture of [category] that [filters] lets through, as [getFurnituresOfCategories]
     * reads it.
     */
    fun getFurnituresOfCategory(
        category: Category,
        filters: FurnitureSearch?,
        displayableRule: FurnitureData.DisplayableRule,
        roomRule: FurnitureData.RoomRule,
    ): Flowable<Furniture> = getFurnituresOfCategories(listOf(category), null, filters, displayableRule, roomRule)

    /**
     * The furniture of [categories] that [search] and [filters] both let through (a null one lets
     * everything through), following [displayableRule] and [roomRule], in the furniture order of
     * the first category's catalog. It is read, with its photos, on the computation scheduler
     * when subscribed to; empty without categories.
     */
    fun getFurnituresOfCategories(
        categories: Collection<Category>,
        search: FurnitureSearch?,
        filters: FurnitureSearch?,
        displayableRule: FurnitureData.DisplayableRule,
        roomRule: FurnitureData.RoomRule,
    ): Flowable<Furniture> {
        if (categories.isEmpty()) {
            return Flowable.empty()
        }
        val sorting = categories.first().catalog().sorting().furnitures
        return read(categories.map { it.id() }, null, null, null, search, filters, displayableRule, roomRule, sorting)
    }

    /**
     * The furniture of the collection of id [id] in [catalog] that [filters] and [search] both let
     * through (a null one lets everything through), following [displayableRule] and [roomRule],
     * in the catalog's furniture order, read as [getFurnituresOfCategories] reads it.
     */
    fun getFurnituresOfCollection(
        catalog: Catalog,
        id: Long,
        filters: FurnitureSearch?,
        search: FurnitureSearch?,
        displayableRule: FurnitureData.DisplayableRule,
        roomRule: FurnitureData.RoomRule,
    ): Flowable<Furniture> =
        read(null, catalog.id, id, null, search, filters, displayableRule, roomRule, catalog.sorting().furnitures)

    /**
     * The furniture of [ids] that the cache holds, by name, read as [getFurnituresOfCategories]
     * reads it.
     */
    fun getFurnitures(ids: Collection<Long>): Flowable<Furniture> =
        read(null, null, null, ids, null, null, FurnitureData.DisplayableRule.ALL, FurnitureData.RoomRule.INCLUDE_ROOMS, SortingOrder.NAME_ASC)

    /**
     * Reads, when subscribed to, the furniture the table's [resultsMatching][app.cache.table.FurnitureTable.resultsMatching]
     * gives for these conditions, each with its catalog, and loads its photos. Only the text
     * fields of [search] and [filters] (simple search, name, reference) narrow the reading.
     */
    private fun read(
        categoryIds: Collection<Long>?,
        catalogId: Long?,
        collectionId: Long?,
        ids: Collection<Long>?,
        search: FurnitureSearch?,
        filters: FurnitureSearch?,
        displayableRule: FurnitureData.DisplayableRule,
        roomRule: FurnitureData.RoomRule,
        sorting: SortingOrder,
    ): Flowable<Furniture> = Flowable.defer {
        val fields = listOfNotNull(search, filters).flatMap { it.activatedPredefinedFields() }
        fun textsOf(field: SearchField): List<String> = fields
            .filter { it.predefined == field }
            .mapNotNull { BaseCache.normalizeKey(it.textMainValue)?.takeIf(String::isNotBlank) }
        val furnitures = cacheManager().furnitures()
            .resultsMatching(
                categoryIds,
                catalogId,
                collectionId,
                ids,
                displayableRule == FurnitureData.DisplayableRule.ONLY_DISPLAYABLE,
                roomRule == FurnitureData.RoomRule.EXCLUDE_ROOMS,
                textsOf(SearchField.NAME),
                textsOf(SearchField.REFERENCE),
                textsOf(SearchField.SIMPLE_SEARCH),
                sorting,
            )
            .use { cursor ->
                val read = ArrayList<Furniture>()
                val tempData = Furniture.FurnitureTempData()
                while (cursor.moveToNext()) {
                    read.add(extractFurniture(cursor, DataLayer.catalogs().getCatalogNow(cursor.getLong(5)), tempData))
                }
                read
            }
        fillFurnitures(furnitures, FillMode.ALL)
        Flowable.fromIterable(furnitures)
    }.subscribeOn(Schedulers.computation())

    /**
     * The furniture of id [id] with its catalog and photos, or null when the cache holds none.
     */
    fun findFurniture(id: Long): Furniture? =
        cacheManager().furnitures().resultById(id).use { cursor ->
            if (cursor.moveToNext()) {
                extractFurniture(cursor, DataLayer.catalogs().getCatalogNow(cursor.getLong(5)), Furniture.FurnitureTempData())
            } else {
                null
            }
        }?.also { fillFurnitures(listOf(it), FillMode.ALL) }

    /**
     * The furniture [offset] places after [furniture] (before it when negative) among the
     * displayable furniture of its category, in the category's order, going round at the ends;
     * read on the io scheduler when subscribed to. Empty when the cache no longer holds
     * [furniture], and [furniture] itself when it is alone in its category.
     */
    fun getNeighbourOfSameCategory(furniture: Furniture, offset: Int): Maybe<Furniture> = Maybe.fromCallable<Furniture> {
        // Column 6 of the furniture table is the category id.
        val categoryId = cacheManager().furnitures().resultById(furniture.id()).use { cursor ->
            if (cursor.moveToNext()) cursor.getLong(6) else null
        } ?: return@fromCallable null
        val catalog = furniture.catalog()
        val ids = cacheManager().furnitures().resultsFor(listOf(categoryId), true, catalog.sorting().furnitures).use { cursor ->
            val ids = ArrayList<Long>()
            while (cursor.moveToNext()) ids.add(cursor.getLong(0))
            ids
        }
        val index = ids.indexOf(furniture.id())
        if (index < 0) return@fromCallable null
        findFurniture(ids[Math.floorMod(index + offset, ids.size)])
    }.subscribeOn(Schedulers.io())

    /**
     * The furniture whose reference is [reference] (letter case aside) with its catalog and
     * photos, or null when the cache holds none.
     */
    fun findFurnitureByReference(reference: String): Furniture? {
        val key = BaseCache.normalizeKey(reference)?.takeIf(String::isNotBlank) ?: return null
        val id = cacheManager().furnitures()
            .resultsMatching(null, null, null, null, false, false, emptyList(), listOf(key), emptyList(), SortingOrder.NAME_ASC)
            .use { cursor ->
                var found: Long? = null
                while (found == null && cursor.moveToNext()) {
                    if (cursor.getString(2).equals(reference, ignoreCase = true)) found = cursor.getLong(0)
                }
                found
            }
        return id?.let(::findFurniture)
    }

    /**
     * Loads what [fillMode] asks for besides the rows of [furnitures]: with its linked data, they
     * are registered among the objects read and get their photos.
     */
    fun fillFurnitures(furnitures: Collection<Furniture>, fillMode: FillMode) {
        if (fillMode.fillOther) {
            furnitures.forEach(DataLayer.objectRegistry()::register)
            DataLayer.photos().loadPhotos(furnitures)
        }
    }

    /**
     * Builds the furniture of the cursor's row, in the column order of the furniture table. How
     * its accessories and shades can be configured follows from the themes of its assembly and
     * dressing; without one, they cannot be changed.
     */
    private fun extractFurniture(c: DataCursor, catalog: Catalog, tempData: Furniture.FurnitureTempData): Furniture {
        tempData.id = c.getLong(0)
        tempData.name = c.getString(1)
        tempData.reference = c.getString(2)
        tempData.description = c.getNullableString(3)
        tempData.shortDescription = c.getNullableString(4)
        // Column 5 is the catalog id and 6 the category id, both known from the category.
        tempData.catalog = catalog
        tempData.collectionId = c.getNullableLong(7)
        tempData.structureId = c.getNullableLong(8)
        tempData.dressingId = c.getNullableLong(9)
        tempData.assemblyId = c.getNullableLong(10)
        tempData.defaultThemeId = c.getNullableLong(11)
        tempData.defaultShadeCategoryId = c.getNullableLong(12)
        tempData.predefinedProjectId = c.getNullableLong(13)
        tempData.defaultConfigId = c.getNullableLong(14)
        tempData.isModular = c.getBoolean(15)
        tempData.canBeAddedToCart = c.getBoolean(16)
        tempData.displayThemes = c.getBoolean(17)
        tempData.isDisplayable = c.getBoolean(18)
        tempData.url = c.getNullableString(19)
        tempData.position = c.getLong(20)
        tempData.x = c.getNullableDouble(21)
        tempData.y = c.getNullableDouble(22)
        tempData.z = c.getNullableDouble(23)
        tempData.diameter = c.getNullableDouble(24)
        tempData.volume = c.getNullableDouble(25)
        tempData.weight = c.getNullableDouble(26)
        tempData.maxLoad = c.getNullableDouble(27)
        tempData.symbols = c.getNullableString(28)
        tempData.size = c.getNullableString(29)
        tempData.colors = c.getNullableString(30)
        tempData.materials = c.getNullableString(31)
        tempData.parcelCount = c.getNullableInt(32)
        tempData.accessoryConfig = tempData.assemblyId
            ?.let { (instance.of(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeCache).accessoryConfig(it) }
            ?: AccessoryConfig.NO_CONFIG
        tempData.shadeConfig = tempData.dressingId
            ?.let { (instance.of(DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer).shadeConfigFor(it) }
            ?: ShadeConfig.NO_CONFIG
        return Furniture(tempData)
    }
}
