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
 * Caches the tags the back office puts on objects in "tag_links", one row per tag and object.
 * The shade and theme searches keep the objects of type [com.talrerel.osmose.core.model.interfaces.Taggable.TaggableType]
 * whose tag_id is among the searched tags.
 *
 * Server keys of a link: "id", "tag_id", "taggable_id" and "taggable_type", as the columns.
 */
class TagLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { link ->
            val row = ContentValues2()
            row.put("_id", link.getLong("id"))
            row.put(TAG_ID, link.getLong(TAG_ID))
            row.put(TAGGABLE_ID, link.getLong(TAGGABLE_ID))
            row.put(TAGGABLE_TYPE, link.getStringOrNull(TAGGABLE_TYPE) ?: "")
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY,$TAG_ID INTEGER NOT NULL," +
                "$TAGGABLE_ID INTEGER NOT NULL,$TAGGABLE_TYPE TEXT NOT NULL)"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${TAGGABLE_ID}_idx ON $TABLE($TAGGABLE_ID ASC, $TAGGABLE_TYPE ASC)")
        database.execStatement("CREATE INDEX ${TABLE}_${TAG_ID}_idx ON $TABLE($TAG_ID ASC)")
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
        const val TABLE = "tag_links"
        const val TAG_ID = "tag_id"
        const val TAGGABLE_ID = "taggable_id"
        const val TAGGABLE_TYPE = "taggable_type"
    }
}
