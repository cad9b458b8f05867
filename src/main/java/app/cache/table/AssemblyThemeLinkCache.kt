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
 * Caches the links of the assembly themes in "assembly_theme_links": each one puts an accessory
 * on an assembly location of the theme's assembly. The columns follow the order of the
 * AssemblyThemeLink constructor, which reads them by position.
 */
class AssemblyThemeLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { link ->
            // Like the assembly themes, the server names the theme and the location with an
            // "accessorization_" prefix.
            val row = ContentValues2()
            row.put("_id", link.getLong("id"))
            row.put(THEME_ID, link.getLong("accessorization_theme_id"))
            row.put(ACCESSORY_ID, link.getLong(ACCESSORY_ID))
            row.put(LOCATION_ID, link.getLong("accessorization_location_id"))
            row.put(AUTO_APPLY_EVERYWHERE, link.getBoolean(AUTO_APPLY_EVERYWHERE, false))
            // The key is read as non-null: a missing one is stored empty.
            row.put(KEY, link.getStringOrEmpty(KEY))
            row.put(NAME, link.getStringOrNull(NAME))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$THEME_ID INTEGER NOT NULL," +
                "$ACCESSORY_ID INTEGER NOT NULL," +
                "$LOCATION_ID INTEGER NOT NULL," +
                "$AUTO_APPLY_EVERYWHERE BOOLEAN," +
                "$KEY TEXT NOT NULL," +
                "$NAME TEXT" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${THEME_ID}_idx ON $TABLE($THEME_ID ASC)")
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
     * The links of assembly theme [themeId], in the order of their ids: id, theme id, accessory
     * id, location id, the apply-everywhere flag, key and name.
     */
    fun query(themeId: Long): DataResult {
        val query = QueryBuilder.create(200)
        query.select(TABLE, false)
        query.from(TABLE)
        query.where(TABLE, THEME_ID, themeId)
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // theme_id
            ColumnType.LONG, // accessory_id
            ColumnType.LONG, // location_id
            ColumnType.BOOLEAN, // auto_apply_everywhere
            ColumnType.STRING, // key
            ColumnType.STRING, // name
        )
    }

    private companion object {
        const val TABLE = "assembly_theme_links"
        const val THEME_ID = "theme_id"
        const val ACCESSORY_ID = "accessory_id"
        const val LOCATION_ID = "location_id"
        const val AUTO_APPLY_EVERYWHERE = "auto_apply_everywhere"
        const val KEY = "key"
        const val NAME = "name"
    }
}
