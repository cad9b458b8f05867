package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the assembly locations of the structures (the places of a structure that take an
 * accessory) in "assembly_locations", one row per location, filled from the server's
 * "assembly_locations" content. The columns follow the order of
 * AssemblyLocation.AssemblyLocationTempData, after the id of the structure holding the location.
 */
class AssemblyLocationCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { location ->
            // The name is read in the catalog's language, the current catalog's when the location
            // names none.
            val translated = createTranslationData(location, null, location.getLong("catalog_id") == null)
            val row = ContentValues2()
            row.put("_id", location.getLong("id"))
            row.put(STRUCTURE_ID, location.getLong(STRUCTURE_ID))
            row.put(NAME, translated.asStringOrEmpty(NAME))
            row.put(POSITION, location.getLong(POSITION) ?: 0L)
            row.put(AUTO_APPLY_EVERYWHERE, location.getBoolean(AUTO_APPLY_EVERYWHERE, false))
            row.put(OVERRIDABLE, location.getBoolean(OVERRIDABLE, false))
            row.put(CONFIG_KEYS, listText(location, CONFIG_KEYS))
            row.put(INTERNAL_ID, location.getStringOrNull(INTERNAL_ID))
            row.put(TAGS, listText(location, TAGS))
            row.put(REMOVABLE, location.getBoolean(REMOVABLE, false))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$STRUCTURE_ID INTEGER NOT NULL," +
                "$NAME TEXT NOT NULL," +
                "$POSITION INTEGER NOT NULL," +
                "$AUTO_APPLY_EVERYWHERE BOOLEAN," +
                "$OVERRIDABLE BOOLEAN," +
                "$CONFIG_KEYS TEXT NOT NULL," +
                "$INTERNAL_ID TEXT," +
                "$TAGS TEXT NOT NULL," +
                "$REMOVABLE BOOLEAN" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${STRUCTURE_ID}_idx ON $TABLE($STRUCTURE_ID ASC)")
    }

    /**
     * Drops the table when [deleteTable] is true (create() must then run again), else deletes its
     * rows.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execStatement("DROP TABLE IF EXISTS $TABLE")
        } else {
            database.delete2(TABLE, null)
        }
    }

    /**
     * The assembly locations of the structures of ids [structureIds], in the catalog's [sorting]:
     * by name either way or by position; other orders fall back to name ascending. The columns
     * are those of the table, in order; the two lists are '|' separated texts.
     */
    fun locationsOf(structureIds: Collection<Long>, sorting: SortingOrder): DataResult {
        val query = QueryBuilder.create(250)
        query.select(TABLE, false)
        query.from(TABLE)
        query.whereIn(TABLE, STRUCTURE_ID, structureIds)
        when (sorting) {
            SortingOrder.NAME_DSC -> query.orderBy(TABLE, NAME, QueryBuilder.Order.DESC)
            SortingOrder.POSITION -> query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
            else -> query.orderBy(TABLE, NAME, QueryBuilder.Order.ASC)
        }
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // structure_id
            ColumnType.STRING, // name
            ColumnType.LONG, // position
            ColumnType.BOOLEAN, // auto_apply_everywhere
            ColumnType.BOOLEAN, // overridable
            ColumnType.STRING, // config_keys
            ColumnType.STRING, // internal_id
            ColumnType.STRING, // tags
            ColumnType.BOOLEAN, // removable
        )
    }

    private companion object {
        const val TABLE = "assembly_locations"
        const val STRUCTURE_ID = "structure_id"
        const val NAME = "name"
        const val POSITION = "position"
        const val AUTO_APPLY_EVERYWHERE = "auto_apply_everywhere"
        const val OVERRIDABLE = "overridable"
        const val CONFIG_KEYS = "config_keys"
        const val INTERNAL_ID = "internal_id"
        const val TAGS = "tags"
        const val REMOVABLE = "removable"
    }
}
