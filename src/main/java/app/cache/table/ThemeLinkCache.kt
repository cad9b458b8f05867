package app.cache.table

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the links of the dressing themes in "theme_links": each one puts a shade on a zone of
 * the theme's dressing. The theme search joins it on theme_id and shade_id; the columns follow
 * the order of the ThemeLink constructor.
 */
class ThemeLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { link ->
            val row = ContentValues2()
            row.put("_id", link.getLong("id"))
            row.put(THEME_ID, link.getLong(THEME_ID))
            row.put(SHADE_ID, link.getLong(SHADE_ID))
            row.put(ZONE_ID, link.getLong(ZONE_ID))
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
                "$SHADE_ID INTEGER NOT NULL," +
                "$ZONE_ID INTEGER NOT NULL," +
                "$AUTO_APPLY_EVERYWHERE BOOLEAN," +
                "$KEY TEXT NOT NULL," +
                "$NAME TEXT" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${THEME_ID}_idx ON $TABLE($THEME_ID ASC)")
        database.execStatement("CREATE INDEX ${TABLE}_${SHADE_ID}_idx ON $TABLE($SHADE_ID ASC)")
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

    private companion object {
        const val TABLE = "theme_links"
        const val THEME_ID = "theme_id"
        const val SHADE_ID = "shade_id"
        const val ZONE_ID = "zone_id"
        const val AUTO_APPLY_EVERYWHERE = "auto_apply_everywhere"
        const val KEY = "key"
        const val NAME = "name"
    }
}
