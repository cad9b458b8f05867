/*
 * Stores each server tag as one "tags" row and answers two lookups for the shade search. One finds
 * the tags of one catalog among given ids. The other finds the ids of the tags set on the shades
 * of given zones. shadeTagIds reads only "tag_links" and "dressing_shade_link", so it does not
 * depend on the rows this class writes.
 */
package app.cache.table

import app.cache.provider.model.TagProvider
import app.cache.table.manager.CacheManager
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.APIContent
import app.database.refresh.ContentValues2
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ServerTag
import io.reactivex.rxjava3.core.Flowable
import text.Pair

/**
 * Caches the tags the back office puts on shades in "tags": their names and categories, which the
 * shade search offers to pick (the links are in [TagLinkCache]).
 *
 * Server keys of a tag: "id", "catalog_id", "name" and "category" (null for a tag without one), as
 * the columns.
 */
class TagCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer), TagProvider {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * Each tag gives its own insert list of one row. A missing name is stored as an empty string,
     * which keeps the NOT NULL column filled, while a missing category stays null.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { tag ->
            val row = ContentValues2()
            row.put("_id", tag.getLong("id"))
            row.put(CATALOG_ID, tag.getLong(CATALOG_ID))
            row.put(NAME, tag.getStringOrEmpty(NAME))
            row.put(CATEGORY, tag.getStringOrNull(CATEGORY))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY,$CATALOG_ID INTEGER NOT NULL,$NAME TEXT NOT NULL,$CATEGORY TEXT)"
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

    /**
     * An id that is not cached, or that belongs to another catalog, gives no tag, so the list can
     * be shorter than tagIds. No order is set, so none should be relied on.
     */
    override fun tagsFor(catalog: Catalog, tagIds: Set<Long>): List<ServerTag> {
        val query = QueryBuilder.create(200)
        query.select(TABLE, false, "_id", NAME, CATEGORY)
        query.from(TABLE)
        query.where(TABLE, CATALOG_ID, catalog.id)
        query.whereIn(TABLE, "_id", tagIds)
        return database.query(query.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING).use { cursor ->
            val tags = ArrayList<ServerTag>()
            while (cursor.moveToNext()) {
                // Column 2 is read as nullable because a tag without a category keeps null there.
                tags.add(ServerTag(cursor.getLong(0), cursor.getString(1), cursor.getNullableString(2)))
            }
            tags
        }
    }

    /**
     * Matches each shade link of the zones in zoneIds with the tag links whose taggable_id is that
     * shade, and returns their tag ids. For example, two zones sharing a shade tagged 7 give 7
     * once, because the set drops repeats and keeps first-seen order.
     */
    override fun shadeTagIds(zoneIds: Set<Long>): Set<Long> {
        val query = QueryBuilder.create(200)
        query.select("tag_links", true, "tag_id")
        query.from("tag_links")
        val join = QueryBuilder.Join("dressing_shade_link", "shade_id", "tag_links", "taggable_id")
        join.whereIn("dressing_shade_link", "zone_id", zoneIds)
        query.join(join)
        // Without this filter, a tag on another kind of item whose id equals a shade's id would be
        // counted too.
        query.where("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
        return database.query(query.toString(), ColumnType.LONG).use { cursor ->
            val ids = LinkedHashSet<Long>()
            while (cursor.moveToNext()) ids.add(cursor.getLong(0))
            ids
        }
    }

    private companion object {
        const val TABLE = "tags"
        const val CATALOG_ID = "catalog_id"
        const val NAME = "name"
        const val CATEGORY = "category"
    }
}
