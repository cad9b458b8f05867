package app.cache.table

import app.cache.provider.model.DocumentProvider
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
 * Caches the documents (the files the back office attaches to its objects) in "documents", one
 * row per document. The row id is the document's id in the cache; the server's id is kept in
 * server_id. The columns follow the order of the Document constructor.
 */
class DocumentCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer), DocumentProvider {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { document ->
            // The column names double as the API keys, except server_id which is read from "id".
            val row = ContentValues2()
            row.put(SERVER_ID, document.getLong("id"))
            row.put(URL, document.getStringOrNull(URL))
            row.put(FILE_TYPE, document.getStringOrEmpty(FILE_TYPE))
            row.put(FILEABLE_TYPE, document.getStringOrEmpty(FILEABLE_TYPE))
            row.put(FILEABLE_ID, document.getLong(FILEABLE_ID))
            row.put(CATEGORY, document.getStringOrNull(CATEGORY))
            row.put(DIRECTORY, document.getStringOrNull(DIRECTORY))
            // A missing size or date is stored as 0.
            row.put(SIZE, document.getLong(SIZE) ?: 0L)
            row.put(MODIFIED_DATE, document.getLong(MODIFIED_DATE) ?: 0L)
            DBInsertList(TABLE, listOf(row))
        }

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "$SERVER_ID INTEGER NOT NULL," +
                "$URL TEXT," +
                "$FILE_TYPE TEXT NOT NULL," +
                "$FILEABLE_TYPE TEXT NOT NULL," +
                "$FILEABLE_ID INTEGER NOT NULL," +
                "$CATEGORY TEXT," +
                "$DIRECTORY TEXT," +
                "$SIZE INTEGER NOT NULL," +
                "$MODIFIED_DATE INTEGER NOT NULL" +
                ")"
        )
        database.execStatement("CREATE INDEX ${TABLE}_${FILEABLE_ID}_idx ON $TABLE($FILEABLE_ID ASC)")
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
     * The documents of one of the file types [fileTypes] attached to one of the objects of ids
     * [fileableIds], filed under [category] when it is not null, in the order they were cached.
     * The columns are those of the table, in order.
     */
    fun query(fileTypes: Collection<String>, fileableIds: Collection<Long>, category: String?): DataResult {
        val query = QueryBuilder.create(300)
        query.select(TABLE, false)
        query.from(TABLE)
        query.whereIn(TABLE, FILE_TYPE, fileTypes)
        query.whereIn(TABLE, FILEABLE_ID, fileableIds)
        if (category != null) {
            query.where(TABLE, CATEGORY, category)
        }
        query.orderBy(TABLE, "_id", QueryBuilder.Order.ASC)
        return database.query(
            query.toString(),
            ColumnType.LONG, // _id
            ColumnType.LONG, // server_id
            ColumnType.STRING, // url
            ColumnType.STRING, // file_type
            ColumnType.STRING, // fileable_type
            ColumnType.LONG, // fileable_id
            ColumnType.STRING, // category
            ColumnType.STRING, // directory
            ColumnType.LONG, // size
            ColumnType.LONG, // modified_date
        )
    }

    private companion object {
        const val TABLE = "documents"
        const val SERVER_ID = "server_id"
        const val URL = "url"
        const val FILE_TYPE = "file_type"
        const val FILEABLE_TYPE = "fileable_type"
        const val FILEABLE_ID = "fileable_id"
        const val CATEGORY = "category"
        const val DIRECTORY = "directory"
        const val SIZE = "size"
        const val MODIFIED_DATE = "modified_date"
    }
}
