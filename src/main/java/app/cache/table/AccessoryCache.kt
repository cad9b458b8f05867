package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import app.item.factory.DataResult
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the accessories in "accessories", one row per accessory and assembly location it fits,
 * filled from the server's "accessories" content. The row names the assembly location the
 * accessory goes on and the assembly it belongs to, then the values of
 * Accessory.AccessoryTempData, then whether it is a default accessory of its location.
 */
class AccessoryCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { accessory ->
            // The texts are read in the catalog's language, the current catalog's when the
            // accessory names none.
            val translated = createTranslationData(accessory, null, accessory.getLong(CATALOG_ID) == null)
            val row = ContentValues2()
            row.put("_id", accessory.getLong("id"))
            row.put(ASSEMBLY_LOCATION_ID, accessory.getLong(ASSEMBLY_LOCATION_ID))
            row.put(ASSEMBLY_ID, accessory.getLong(ASSEMBLY_ID))
            row.put(NAME, translated.asStringOrEmpty(NAME))
            row.put(REFERENCE, accessory.getString(REFERENCE, ""))
            row.put(INTERNAL_REFERENCE, accessory.getString(INTERNAL_REFERENCE, ""))
            row.put(PRICE, accessory.getStringOrNull(PRICE))
            row.put(DESCRIPTION, translated.asStringOrNull(DESCRIPTION))
            row.put(FAMILY, accessory.getStringOrNull(FAMILY))
            row.put(POSITION, accessory.getLong(POSITION) ?: 0L)
            row.put(CATALOG_ID, accessory.getLong(CATALOG_ID))
            row.put(SURFACE, accessory.getStringOrNull(SURFACE))
            row.put(IS_MODULAR, accessory.getBoolean(IS_MODULAR, false))
            row.put(IS_DEFAULT, accessory.getBoolean(IS_DEFAULT, false))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER NOT NULL," +
                "$ASSEMBLY_LOCATION_ID INTEGER," +
                "$ASSEMBLY_ID INTEGER," +
                "$NAME TEXT NOT NULL," +
                "$REFERENCE TEXT NOT NULL," +
                "$INTERNAL_REFERENCE TEXT NOT NULL," +
                "$PRICE TEXT," +
                "$DESCRIPTION TEXT," +
                "$FAMILY TEXT," +
                "$POSITION INTEGER NOT NULL," +
                "$CATALOG_ID INTEGER," +
                "$SURFACE TEXT," +
                "$IS_MODULAR BOOLEAN," +
                "$IS_DEFAULT BOOLEAN" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_id_idx ON $TABLE(_id ASC)")
        database.execStatement("CREATE INDEX ${TABLE}_${ASSEMBLY_LOCATION_ID}_idx ON $TABLE($ASSEMBLY_LOCATION_ID ASC)")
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
     * The rows of the accessory of id [id], one per location it fits. The columns are those of
     * [query].
     */
    fun cursorById(id: Long): DataResult {
        val query = QueryBuilder.create(150)
        query.select(TABLE, false)
        query.from(TABLE)
        query.where(TABLE, "_id", id)
        return query(query)
    }

    /**
     * The accessories that go on one of the assembly locations of ids [locationIds], with the
     * assembly of id [assemblyId] when it is not null, only the default ones when [defaultsOnly],
     * by position then id. The columns are those of [query].
     */
    fun accessoriesOn(locationIds: Collection<Long>, assemblyId: Long?, defaultsOnly: Boolean): DataResult {
        val query = QueryBuilder.create(250)
        query.select(TABLE, false)
        query.from(TABLE)
        query.whereIn(TABLE, ASSEMBLY_LOCATION_ID, locationIds)
        if (assemblyId != null) {
            query.where(TABLE, ASSEMBLY_ID, assemblyId)
        }
        if (defaultsOnly) {
            query.where(TABLE, IS_DEFAULT, true)
        }
        query.orderBy(TABLE, POSITION, QueryBuilder.Order.ASC)
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return query(query)
    }

    /** Runs [query], whose columns are those of the table, in order. */
    private fun query(query: QueryBuilder): DataResult =
        database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // assembly_location_id
            ColumnType.LONG, // assembly_id
            ColumnType.STRING, // name
            ColumnType.STRING, // reference
            ColumnType.STRING, // internal_reference
            ColumnType.BIG_DECIMAL, // price
            ColumnType.STRING, // description
            ColumnType.STRING, // family
            ColumnType.LONG, // position
            ColumnType.LONG, // catalog_id
            ColumnType.BIG_DECIMAL, // surface
            ColumnType.BOOLEAN, // is_modular
            ColumnType.BOOLEAN, // is_default
        )

    private companion object {
        const val TABLE = "accessories"
        const val ASSEMBLY_LOCATION_ID = "assembly_location_id"
        const val ASSEMBLY_ID = "assembly_id"
        const val NAME = "name"
        const val REFERENCE = "reference"
        const val INTERNAL_REFERENCE = "internal_reference"
        const val PRICE = "price"
        const val DESCRIPTION = "description"
        const val FAMILY = "family"
        const val POSITION = "position"
        const val CATALOG_ID = "catalog_id"
        const val SURFACE = "surface"
        const val IS_MODULAR = "is_modular"
        const val IS_DEFAULT = "is_default"
    }
}
