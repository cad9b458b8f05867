/*
 * Stores and reads the tags of projects. saveTag looks up a row by name and category and inserts
 * one only when none exists, allTags lists every row by ascending id, and tagsOfProjects joins
 * project_tag_links to tags and groups the rows by project id. Each query is built with
 * QueryBuilder and read through a cursor whose declared column types follow the select order.
 */
package app.database.cart

import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.QueryBuilder
import app.item.factory.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

/**
 * The tags of the user's projects in the local database: one `tags` row per name and category,
 * linked to the projects through ProjectStorage's `project_tag_links`.
 */
internal class TagStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer) {

    override fun create() {
        getDatabase().execStatement(
            "CREATE TABLE $TAGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category TEXT NOT NULL)"
        )
    }

    override fun empty() {
        getDatabase().execStatement("DROP TABLE IF EXISTS $TAGS")
    }

    /** The id of the row of [tag]'s name and category, stored first when there is none. */
    fun saveTag(tag: LocalTag): Long {
        // The lookup comes first, so saving the same name and category again returns the stored
        // id.
        val query = QueryBuilder.create(100).apply {
            select(TAGS, false, "_id")
            from(TAGS)
            where(TAGS, "name", tag.name())
            where(TAGS, "category", tag.category())
        }
        // Only the first matching row is read. Null means no row matched, which leads to the
        // insert below.
        val stored = getDatabase().query(query.toString(), ColumnType.LONG).use { cursor ->
            if (cursor.moveToNext()) cursor.getLong(0) else null
        }
        // The found or new id is also written back into tag.id.
        tag.id = stored ?: getDatabase().insert(TAGS, ContentValues2().apply {
            put("name", tag.name())
            put("category", tag.category())
        })
        return tag.id
    }

    /** Every stored tag, in the order they were stored. */
    fun allTags(): List<LocalTag> {
        val query = QueryBuilder.create(60).apply {
            select(TAGS, false, "_id", "name", "category")
            from(TAGS)
            orderBy(TAGS, "_id", QueryBuilder.Order.ASC)
        }
        // The column types match the select order: _id, name, category.
        return getDatabase().query(query.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING)
            .use { cursor ->
                val tags = ArrayList<LocalTag>()
                while (cursor.moveToNext()) {
                    tags.add(LocalTag(cursor.getString(1), cursor.getString(2)).also { it.id = cursor.getLong(0) })
                }
                tags
            }
    }

    /** The tags linked to each of [projectIds], by project id. */
    fun tagsOfProjects(projectIds: Set<Long>): Map<Long, List<LocalTag>> {
        val query = QueryBuilder.create(200).apply {
            select(LINKS, false, "project_id")
            select(TAGS, false, "_id", "name", "category")
            from(LINKS)
            join(QueryBuilder.Join(TAGS, "_id", LINKS, "tag_id"))
            // An empty projectIds gives an IN list that matches no row, so the map comes back
            // empty.
            whereIn(LINKS, "project_id", projectIds)
            orderBy(TAGS, "_id", QueryBuilder.Order.ASC)
        }
        val tags = HashMap<Long, MutableList<LocalTag>>()
        // The read indexes are 0 for project_id, 1 for the tag's _id, 2 for name and 3 for
        // category.
        getDatabase().query(
            query.toString(), ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING,
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val tag = LocalTag(cursor.getString(2), cursor.getString(3)).also { it.id = cursor.getLong(1) }
                // A project with no linked tag gets no entry. For example, links (5,1), (5,2) and
                // (7,1) give {5: [1, 2], 7: [1]}.
                tags.getOrPut(cursor.getLong(0)) { ArrayList() }.add(tag)
            }
        }
        return tags
    }

    private companion object {
        const val TAGS = "tags"
        const val LINKS = "project_tag_links"
    }
}
