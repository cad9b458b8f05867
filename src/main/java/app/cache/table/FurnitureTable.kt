package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.DBTableHelper
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the furniture in "furnitures", one row per furniture, and its search keys in
 * "furnitures_search".
 *
 * The other caches join "furnitures" on its catalog, category, collection, dressing and assembly
 * ids. The columns follow the order the furniture data layer reads them in; their names double
 * as the API keys, except `_id` which is filled from "id".
 *
 * The search rows (the furniture's name and reference, lowercased and without accents) are kept
 * while the furniture is added and written once every furniture was, by [afterAdd].
 */
class FurnitureTable(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    /** The search rows of the furniture added since the last [afterAdd]. */
    private val pendingSearchRows = mutableListOf<ContentValues2>()

    private val searchOwner = object : CacheOwner {
        override val cache: BaseCache
            get() = this@FurnitureTable
    }

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { furniture ->
            // Texts are read in the catalog's language; ids, flags and measures come from the
            // raw item. Name and reference are read as non-null, so a missing one is stored empty.
            val translated = createTranslationData(furniture)
            val row = ContentValues2()
            row.put("_id", furniture.getLong("id"))
            row.put(NAME, translated.asStringOrEmpty(NAME))
            row.put(REFERENCE, furniture.getStringOrEmpty(REFERENCE))
            row.put("description", translated.asStringOrNull("description"))
            row.put("short_description", translated.asStringOrNull("short_description"))
            for (column in ID_COLUMNS) {
                row.put(column, furniture.getLong(column))
            }
            for (column in FLAG_COLUMNS) {
                row.put(column, furniture.getBoolean(column, false))
            }
            row.put("url", translated.asStringOrNull("url"))
            // A missing position is stored as 0.
            row.put(POSITION, translated.asDoubleOrZero(POSITION).toLong())
            for (column in MEASURE_COLUMNS) {
                row.put(column, furniture.getDouble(column))
            }
            for (column in TEXT_COLUMNS) {
                row.put(column, translated.asStringOrNull(column))
            }
            row.put("parcel_count", furniture.getLong("parcel_count"))

            val searchRow = ContentValues2()
            searchRow.put("_id", furniture.getLong("id"))
            searchRow.put(NAME, normalizeKey(translated.asStringOrEmpty(NAME)))
            searchRow.put(REFERENCE, normalizeKey(furniture.getStringOrEmpty(REFERENCE)))
            synchronized(pendingSearchRows) {
                pendingSearchRows.add(searchRow)
            }

            DBInsertList(TABLE, listOf(row))
        }

    /**
     * Writes the search rows of the furniture added, replacing those the same furniture had.
     */
    override fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>,
    ): Completable = Completable.fromAction {
        val rows = synchronized(pendingSearchRows) {
            pendingSearchRows.toList().also { pendingSearchRows.clear() }
        }
        if (rows.isNotEmpty()) {
            val replaced = QueryBuilder.create(100 + 12 * rows.size)
            replaced.select(SEARCH_TABLE, false, "_id")
            replaced.from(SEARCH_TABLE)
            replaced.whereIn(SEARCH_TABLE, "_id", rows.map { it.longs["_id"] })
            DBTableHelper.deleteMatching(database, SEARCH_TABLE, replaced)
            FurnitureSearchInsert(searchOwner, rows).invoke()
        }
    }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$NAME TEXT NOT NULL," +
                "$REFERENCE TEXT NOT NULL," +
                "description TEXT," +
                "short_description TEXT," +
                ID_COLUMNS.joinToString("") { "$it INTEGER," } +
                FLAG_COLUMNS.joinToString("") { "$it BOOLEAN," } +
                "url TEXT," +
                "$POSITION INTEGER," +
                MEASURE_COLUMNS.joinToString("") { "$it REAL," } +
                TEXT_COLUMNS.joinToString("") { "$it TEXT," } +
                "parcel_count INTEGER" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${CATEGORY_ID}_idx ON $TABLE($CATEGORY_ID ASC)")
        database.execStatement(
            "CREATE TABLE $SEARCH_TABLE (_id INTEGER PRIMARY KEY, $NAME TEXT, $REFERENCE TEXT)"
        )
    }

    /**
     * Drops both tables when [deleteTable] is true (create() must then run again), else deletes
     * their rows. Search rows not written yet are forgotten.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        synchronized(pendingSearchRows) {
            pendingSearchRows.clear()
        }
        for (table in listOf(TABLE, SEARCH_TABLE)) {
            if (deleteTable) {
                database.execStatement("DROP TABLE IF EXISTS $table")
            } else {
                database.delete2(table, null)
            }
        }
    }

    /**
     * The furniture of the categories of ids [categoryIds], only the furniture that can be shown
     * in 3D when [onlyDisplayable] is set, in the order [sorting] (by name unless it is by
     * position or by descending name). The columns are those of the table, in order.
     */
    fun resultsFor(categoryIds: Collection<Long>, onlyDisplayable: Boolean, sorting: SortingOrder): DataResult {
        val query = QueryBuilder.create(400)
        query.select(TABLE, false)
        query.from(TABLE)
        query.whereIn(TABLE, CATEGORY_ID, categoryIds)
        if (onlyDisplayable) {
            query.where(TABLE, IS_DISPLAYABLE, true)
        }
        sortBy(query, sorting)
        return resultOf(query)
    }

    /**
     * The furniture meeting every condition given; a null one does not narrow:
     * in the categories of ids [categoryIds]; in the collection of id [collectionId] of the
     * catalog of id [catalogId]; of the ids [ids]; only the furniture that can be shown in 3D when
     * [onlyDisplayable] is set; without the furniture built on a room structure when
     * [excludeRooms] is set; and whose search name contains each of [names], whose search
     * reference contains each of [references], and whose search name or reference contains each
     * of [texts] (the texts are compared as the search rows store them). Sorted as [resultsFor]
     * sorts; the columns are those of the table, in order.
     */
    fun resultsMatching(
        categoryIds: Collection<Long>?,
        catalogId: Long?,
        collectionId: Long?,
        ids: Collection<Long>?,
        onlyDisplayable: Boolean,
        excludeRooms: Boolean,
        names: List<String>,
        references: List<String>,
        texts: List<String>,
        sorting: SortingOrder,
    ): DataResult {
        val query = QueryBuilder.create(600)
        query.select(TABLE, false)
        query.from(TABLE)
        categoryIds?.let { query.whereIn(TABLE, CATEGORY_ID, it) }
        catalogId?.let { query.where(TABLE, "catalog_id", it) }
        collectionId?.let { query.where(TABLE, "collection_id", it) }
        ids?.let { query.whereIn(TABLE, "_id", it) }
        if (onlyDisplayable) {
            query.where(TABLE, IS_DISPLAYABLE, true)
        }
        if (excludeRooms) {
            val room = QueryBuilder.create(150)
            room.select(STRUCTURE_TABLE, false, "_id")
            room.from(STRUCTURE_TABLE)
            room.whereColumnsEqual(STRUCTURE_TABLE, "_id", TABLE, "structure_id")
            room.where(STRUCTURE_TABLE, "is_room", true)
            query.whereNotExists(room)
        }
        val searched = names.map { listOf(NAME to it) } + references.map { listOf(REFERENCE to it) } +
            texts.map { listOf(NAME to it, REFERENCE to it) }
        for (columns in searched) {
            val match = QueryBuilder.create(200)
            match.select(SEARCH_TABLE, false, "_id")
            match.from(SEARCH_TABLE)
            match.whereColumnsEqual(SEARCH_TABLE, "_id", TABLE, "_id")
            val group = QueryBuilder.WhereGroup.anyOf()
            columns.forEach { (column, text) -> group.like(SEARCH_TABLE, column, text) }
            match.whereGroup(group)
            query.whereExists(match)
        }
        sortBy(query, sorting)
        return resultOf(query)
    }

    /** Sorts [query] by position, by descending name, or else by name, as [sorting] says. */
    private fun sortBy(query: QueryBuilder, sorting: SortingOrder) {
        when (sorting) {
            SortingOrder.POSITION -> query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
            SortingOrder.NAME_DSC -> query.orderBy(TABLE, NAME, QueryBuilder.Order.DESC)
            else -> query.orderBy(TABLE, NAME, QueryBuilder.Order.ASC)
        }
    }

    /**
     * The furniture of id [id] (no row when none has it). The columns are those of the table, in
     * order.
     */
    fun resultById(id: Long): DataResult {
        val query = QueryBuilder.create(200)
        query.select(TABLE, false)
        query.from(TABLE)
        query.where(TABLE, "_id", id)
        return resultOf(query)
    }

    private fun resultOf(query: QueryBuilder): DataResult {
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.STRING, // name
            ColumnType.STRING, // reference
            ColumnType.STRING, // description
            ColumnType.STRING, // short_description
            *ID_COLUMNS.map { ColumnType.LONG }.toTypedArray(),
            *FLAG_COLUMNS.map { ColumnType.BOOLEAN }.toTypedArray(),
            ColumnType.STRING, // url
            ColumnType.LONG, // position
            *MEASURE_COLUMNS.map { ColumnType.DOUBLE }.toTypedArray(),
            *TEXT_COLUMNS.map { ColumnType.STRING }.toTypedArray(),
            ColumnType.INT, // parcel_count
        )
    }

    private companion object {
        const val TABLE = "furnitures"
        const val SEARCH_TABLE = "furnitures_search"
        const val STRUCTURE_TABLE = "structures"
        const val NAME = "name"
        const val REFERENCE = "reference"
        const val CATEGORY_ID = "category_id"
        const val IS_DISPLAYABLE = "is_displayable"
        const val POSITION = "position"

        /**
         * The ids of the furniture's catalog, category, collection and what it is built from or
         * opens with (columns 5 to 14), nullable.
         */
        val ID_COLUMNS = listOf(
            "catalog_id",
            CATEGORY_ID,
            "collection_id",
            "structure_id",
            "dressing_id",
            "assembly_id",
            "default_theme_id",
            "default_shade_category_id",
            "predefined_project_id",
            "default_config_id",
        )

        /** The flags of the furniture (columns 15 to 18). */
        val FLAG_COLUMNS = listOf("is_modular", "can_be_added_to_cart", "display_themes", IS_DISPLAYABLE)

        /** The measures of the furniture (columns 21 to 27), nullable. */
        val MEASURE_COLUMNS = listOf("x", "y", "z", "diameter", "volume", "weight", "max_load")

        /** The datasheet texts of the furniture (columns 28 to 31), nullable. */
        val TEXT_COLUMNS = listOf("symbols", "size", "colors", "materials")
    }
}
