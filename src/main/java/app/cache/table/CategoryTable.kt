package app.cache.table

import app.cache.provider.model.CategoryProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the furniture categories in the "categories" table, one row per category. A root
 * category has -1 as parent id.
 *
 * Whether a category holds furniture or server captures is not stored: the queries compute it
 * from the "furnitures" table (its category_id column) and from "category_capture_links", which
 * other caches fill.
 */
class CategoryTable(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer), CategoryProvider {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * The columns follow the order the category data layer reads them in; the two flags it reads
     * last (16 and 17) are computed by the queries.
     */
    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$PARENT_ID INTEGER NOT NULL," +
                "name TEXT NOT NULL," +
                "description TEXT," +
                "reference TEXT," +
                "keywords TEXT," +
                "icon TEXT," +
                "$MAIN_CATEGORY BOOLEAN," +
                "$CATALOG_ID INTEGER," +
                "$POSITION INTEGER," +
                "short_name TEXT NOT NULL," +
                "subtitle TEXT NOT NULL," +
                "photo_style TEXT NOT NULL," +
                "parametric_entry_point TEXT NOT NULL," +
                "children_sorting TEXT NOT NULL," +
                "url TEXT" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${PARENT_ID}_idx ON $TABLE($PARENT_ID ASC)")
        database.execStatement("CREATE INDEX ${TABLE}_${CATALOG_ID}_idx ON $TABLE($CATALOG_ID ASC)")
        // The server captures of each category, from the category's "capture_ids".
        database.execStatement("CREATE TABLE $CAPTURE_LINKS (capture_id INTEGER, $CATEGORY_ID INTEGER)")
        database.execStatement("CREATE INDEX ${CAPTURE_LINKS}_${CATEGORY_ID}_idx ON $CAPTURE_LINKS($CATEGORY_ID ASC)")
    }

    /**
     * Drops the table when [deleteTable] is true (create() must then run again), else deletes its
     * rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS $TABLE")
            database.execStatement("DROP TABLE IF EXISTS $CAPTURE_LINKS")
        } else {
            database.delete2(TABLE, null)
            database.delete2(CAPTURE_LINKS, null)
        }
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { category ->
            // Names and texts are read in the catalog's language; ids, flags and styles come from
            // the raw item. Texts the data layer reads as non-null are stored empty when missing.
            val translated = createTranslationData(category)
            val row = ContentValues2()
            row.put("_id", category.getLong("id"))
            row.put(PARENT_ID, category.getLong("parent_id") ?: ROOT_PARENT_ID)
            row.put("name", translated.asStringOrEmpty("name"))
            row.put("description", translated.asStringOrNull("description"))
            row.put("reference", category.getStringOrNull("reference"))
            row.put("keywords", translated.asStringOrNull("keywords"))
            row.put("icon", category.getStringOrNull("icon"))
            row.put(MAIN_CATEGORY, category.getBoolean(MAIN_CATEGORY, false))
            row.put(CATALOG_ID, category.getLong(CATALOG_ID))
            // A missing position is stored as 0.
            row.put(POSITION, translated.asDoubleOrZero(POSITION).toLong())
            row.put("short_name", translated.asStringOrEmpty("short_name"))
            row.put("subtitle", translated.asStringOrEmpty("subtitle"))
            row.put("photo_style", category.getStringOrEmpty("photo_style"))
            row.put("parametric_entry_point", category.getStringOrEmpty("parametric_entry_point"))
            row.put("children_sorting", category.getStringOrEmpty("children_sorting"))
            row.put("url", translated.asStringOrNull("url"))
            val links = (category["capture_ids"] as? List<*>).orEmpty().map { captureId ->
                ContentValues2().apply {
                    put("capture_id", (captureId as Number).toLong())
                    put(CATEGORY_ID, category.getLong("id"))
                }
            }
            listOf(DBInsertList(TABLE, listOf(row)), DBInsertList(CAPTURE_LINKS, links))
        }.concatMapIterable { it }

    override fun queryCategories(
        catalog: Catalog?,
        parentId: Long?,
        onlyMainCategories: Boolean,
        categoryId: Long?,
        furnitureId: Long?,
    ): DataCursor {
        val query = QueryBuilder.create(800)
        query.select(TABLE, false)
        query.selectCaseExists(furnituresOfCategory(), true, false)
        query.selectCaseExists(capturesOfCategory(), true, false)
        query.from(TABLE)
        if (furnitureId != null) {
            val join = QueryBuilder.Join(FURNITURES, CATEGORY_ID, TABLE, "_id")
            join.where(FURNITURES, "_id", furnitureId)
            query.join(join)
        }
        if (catalog != null) {
            query.where(TABLE, CATALOG_ID, catalog.id)
        }
        if (parentId != null) {
            query.where(TABLE, PARENT_ID, parentId)
        }
        if (onlyMainCategories) {
            query.where(TABLE, MAIN_CATEGORY, true)
        }
        if (categoryId != null) {
            query.where(TABLE, "_id", categoryId)
        }
        query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
        // The 16 columns of the table in create() order, then the two computed flags.
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // parent_id
            ColumnType.STRING, // name
            ColumnType.STRING, // description
            ColumnType.STRING, // reference
            ColumnType.STRING, // keywords
            ColumnType.STRING, // icon
            ColumnType.BOOLEAN, // main_category
            ColumnType.LONG, // catalog_id
            ColumnType.LONG, // position
            ColumnType.STRING, // short_name
            ColumnType.STRING, // subtitle
            ColumnType.STRING, // photo_style
            ColumnType.STRING, // parametric_entry_point
            ColumnType.STRING, // children_sorting
            ColumnType.STRING, // url
            ColumnType.BOOLEAN, // has furnitures
            ColumnType.BOOLEAN, // has captures
        )
    }

    /**
     * The direct children of category [categoryId]: their id, whether furniture is in them and
     * whether a server capture is linked to them.
     */
    fun childrenCursor(categoryId: Long): DataCursor {
        val query = QueryBuilder.create(500)
        query.select(TABLE, false, "_id")
        query.selectCaseExists(furnituresOfCategory(), true, false)
        query.selectCaseExists(capturesOfCategory(), true, false)
        query.from(TABLE)
        query.where(TABLE, PARENT_ID, categoryId)
        query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
        return database.query(query.toString(), ColumnType.LONG, ColumnType.BOOLEAN, ColumnType.BOOLEAN)
    }

    /** The furniture of the category of the outer query's row. */
    private fun furnituresOfCategory(): QueryBuilder {
        val query = QueryBuilder.create(120)
        query.select(FURNITURES, false, "_id")
        query.from(FURNITURES)
        query.whereColumnsEqual(FURNITURES, CATEGORY_ID, TABLE, "_id")
        return query
    }

    /** The capture links of the category of the outer query's row. */
    private fun capturesOfCategory(): QueryBuilder {
        val query = QueryBuilder.create(140)
        query.select(CAPTURE_LINKS, false, "capture_id")
        query.from(CAPTURE_LINKS)
        query.whereColumnsEqual(CAPTURE_LINKS, CATEGORY_ID, TABLE, "_id")
        return query
    }

    private companion object {
        const val TABLE = "categories"
        const val PARENT_ID = "parent_id"
        const val MAIN_CATEGORY = "main_category"
        const val CATALOG_ID = "catalog_id"
        const val POSITION = "position"
        const val ROOT_PARENT_ID = -1L
        const val FURNITURES = "furnitures"
        const val CATEGORY_ID = "category_id"
        const val CAPTURE_LINKS = "category_capture_links"
    }
}
