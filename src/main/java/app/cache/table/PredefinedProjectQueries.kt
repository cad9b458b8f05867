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
 * Caches the predefined projects of the catalogue in "predefined_projects", one row per project
 * (its id and reference), filled from the server's "predefined_projects" content. A furniture
 * names the project it opens by its predefined_project_id.
 */
class PredefinedProjectQueries(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { project ->
            val row = ContentValues2()
            row.put("_id", project.getLong("id"))
            row.put(REFERENCE, project.getString(REFERENCE, ""))
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY, $REFERENCE TEXT NOT NULL)")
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
     * The row of the predefined project of id [id], if cached: its `_id` and `reference`.
     */
    fun projectById(id: Long): DataResult = projectsByIds(listOf(id))

    /**
     * The rows of the cached predefined projects among the ids [ids]: their `_id` and
     * `reference`, by id.
     */
    fun projectsByIds(ids: Collection<Long>): DataResult {
        val query = QueryBuilder.create(150)
        query.select(TABLE, false, "_id", REFERENCE)
        query.from(TABLE)
        query.whereIn(TABLE, "_id", ids)
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(query.toString(), ColumnType.LONG, ColumnType.STRING)
    }

    private companion object {
        const val TABLE = "predefined_projects"
        const val REFERENCE = "reference"
    }
}
