package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the furniture structures in the "structures" table, one row per structure, in the
 * column order the structure data layer reads.
 */
class SqlStructureDataLayer(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "price REAL," +
                "catalog_id INTEGER," +
                "reference TEXT NOT NULL," +
                "surface REAL," +
                "shade_opacity_style TEXT NOT NULL," +
                "shade_rotation_style TEXT NOT NULL," +
                "is_room BOOLEAN," +
                "support INTEGER," +
                "transformations INTEGER," +
                "is_shelf BOOLEAN," +
                "needs_shelf BOOLEAN" +
                ")"
        )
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

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { structure ->
            // Name and price are read in the catalog's language; the rest comes from the raw
            // item. Texts the data layer reads as non-null are stored empty when missing.
            val translated = createTranslationData(structure)
            val row = ContentValues2()
            row.put("_id", structure.getLong("id"))
            row.put("name", translated.asStringOrEmpty("name"))
            row.put("price", translated.asDoubleOrNull("price"))
            row.put("catalog_id", structure.getLong("catalog_id"))
            row.put("reference", structure.getStringOrEmpty("reference"))
            row.put("surface", structure.getDouble("surface"))
            row.put("shade_opacity_style", structure.getStringOrEmpty("shade_opacity_style"))
            row.put("shade_rotation_style", structure.getStringOrEmpty("shade_rotation_style"))
            row.put("is_room", structure.getBoolean("is_room", false))
            row.put("support", structure.getLong("support") ?: 0L)
            row.put("transformations", structure.getLong("transformations") ?: 0L)
            row.put("is_shelf", structure.getBoolean("is_shelf", false))
            row.put("needs_shelf", structure.getBoolean("needs_shelf", false))
            DBInsertList(TABLE, listOf(row))
        }

    /**
     * The structure of id [id], every column in create() order; no row when there is none.
     */
    fun cursorById(id: Long): DataCursor {
        val query = QueryBuilder.create(120)
        query.select(TABLE, false)
        query.from(TABLE)
        query.where(TABLE, "_id", id)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.STRING, // name
            ColumnType.DOUBLE, // price
            ColumnType.INT, // catalog_id
            ColumnType.STRING, // reference
            ColumnType.DOUBLE, // surface
            ColumnType.STRING, // shade_opacity_style
            ColumnType.STRING, // shade_rotation_style
            ColumnType.BOOLEAN, // is_room
            ColumnType.INT, // support
            ColumnType.INT, // transformations
            ColumnType.BOOLEAN, // is_shelf
            ColumnType.BOOLEAN, // needs_shelf
        )
    }

    private companion object {
        const val TABLE = "structures"
    }
}
