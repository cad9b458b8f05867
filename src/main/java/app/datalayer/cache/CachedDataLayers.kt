package app.datalayer.cache

import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.QueryBuilder
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.item.factory.DataLayer.AppContext
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/**
 * The data layers that complete the shades read from the catalogue cache with their linked data:
 * their categories, families, relations and options. They are built on the registry
 * ([DataLayer.AppContext]) on first use.
 */
object CachedDataLayers {

    private val categories by lazy { ShadeCategoryData(AppContext.get()) }
    private val families by lazy { ShadeFamilyData(AppContext.get()) }
    private val relations by lazy { ShadeRelationData(AppContext.get()) }
    private val options by lazy { ShadeOptionData(AppContext.get()) }

    /**
     * The categories of the shades.
     */
    @JvmStatic
    fun categoryData(): ShadeCategoryData = categories

    /**
     * The families of the shades.
     */
    @JvmStatic
    fun familyData(): ShadeFamilyData = families

    /**
     * The relations of the shades.
     */
    @JvmStatic
    fun relationData(): ShadeRelationData = relations

    /**
     * The options of the shades.
     */
    @JvmStatic
    fun optionData(): ShadeOptionData = options

    /**
     * Reads the categories of the shades from "shade_category_links". It keeps nothing: every
     * call queries the table.
     */
    class ShadeCategoryData(instance: DataLayer) : BaseDataLayer(instance) {

        /**
         * Gives each of [shades] its categories, in the order the server listed them, and loads
         * the photos of those categories. A category met on several shades is one object. The
         * cache holds no category tree, so every category is read as a root (no parent).
         */
        fun linkTo(shades: Collection<Shade>) {
            if (shades.isEmpty()) {
                return
            }
            val query = QueryBuilder.create(200)
            query.select(TABLE, false, "shade_id", "shade_category_id", "name")
            query.from(TABLE)
            query.whereIn(TABLE, "shade_id", shades.mapTo(HashSet()) { it.id() })
            query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
            val categories = LinkedHashMap<Long, ShadeCategory>()
            val byShade = HashMap<Long, MutableList<ShadeCategory>>()
            cacheManager().database.query(query.toString(), ColumnType.LONG, ColumnType.LONG, ColumnType.STRING)
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        val categoryId = cursor.getLong(1)
                        val category = categories.getOrPut(categoryId) {
                            ShadeCategory(categoryId, cursor.getNullableString(2).orEmpty(), null)
                        }
                        byShade.getOrPut(cursor.getLong(0)) { ArrayList() }.add(category)
                    }
                }
            for (shade in shades) {
                shade.setShadeCategories(byShade[shade.id()].orEmpty())
            }
            DataLayer.photos().loadPhotos(categories.values)
        }

        private companion object {
            const val TABLE = "shade_category_links"
        }
    }

    /**
     * The families of the shades. The family is a column of the shade row, which the shade data
     * layer already reads: no other table holds families and nothing reads more of them, so
     * linking has nothing left to do.
     */
    class ShadeFamilyData(instance: DataLayer) : BaseDataLayer(instance) {

        /**
         * Does nothing: [shades] have their family from their own row.
         */
        fun linkTo(shades: Collection<Shade>) = Unit
    }

    /**
     * The relations of the shades. The only relation the cache holds, the dressing zones a shade
     * may cover ("dressing_shade_link"), is joined by the shade queries themselves, and no caller
     * reads a relation from a shade, so linking has nothing left to do.
     */
    class ShadeRelationData(instance: DataLayer) : BaseDataLayer(instance) {

        /**
         * Does nothing, whether [shades] are already added to a configuration
         * ([isAlreadyAdded]) or freshly read.
         */
        fun linkTo(shades: Collection<Shade>, isAlreadyAdded: Boolean) = Unit
    }

    /**
     * The options of the shades. The cache has no table of shade options and no caller reads
     * options from a shade, so linking has nothing to do.
     */
    class ShadeOptionData(instance: DataLayer) : BaseDataLayer(instance) {

        /**
         * Does nothing: the cache holds no options for [shades].
         */
        fun linkTo(shades: Collection<Shade>) = Unit
    }
}
