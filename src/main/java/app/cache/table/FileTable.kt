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
 * Keeps, in "files", which documents of the "documents" table have been downloaded into the
 * cache folders, or have failed to download: one row per server document, with the modification
 * date of the file that was fetched. A document is still to download while no row holds its
 * server id with its current modification date, so a file changed on the server is fetched again.
 * The server fills nothing here; the file downloads do.
 */
class FileTable(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = TABLE

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    /**
     * The server sends no content for this table: no rows.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        Flowable.empty()

    override fun create() {
        database.execStatement(
            "CREATE TABLE $TABLE (" +
                "$SERVER_ID INTEGER PRIMARY KEY," +
                "$MODIFIED_DATE INTEGER NOT NULL," +
                "$STATUS INTEGER NOT NULL" +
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

    /**
     * Records that the file of the document of row id [documentId] is in the cache folders.
     */
    fun markDownloaded(documentId: Long) {
        mark(documentId, DOWNLOADED)
    }

    /**
     * Records that the file of the document of row id [documentId] could not be downloaded; it is
     * no longer counted to download until it changes on the server.
     */
    fun markFailed(documentId: Long) {
        mark(documentId, FAILED)
    }

    /**
     * One row, one column: the total size in bytes of the documents still to download among those
     * of the file types [fileTypes] and categories [fileCategories] (null: any); NULL when there
     * are none.
     */
    fun sizeToDownload(fileTypes: Collection<String>?, fileCategories: Collection<String>?): DataResult {
        val query = toDownloadQuery(fileTypes, fileCategories)
        return database.query("SELECT SUM($DOCUMENTS.$SIZE)$query", ColumnType.LONG)
    }

    /**
     * The documents still to download among those of the file types [fileTypes] and categories
     * [fileCategories] (null: any), in the order they were cached. The columns are those of the
     * "documents" table, in order: row id, server id, url, file type, fileable type and id,
     * category, directory, size, modified date.
     */
    fun filesToDownload(fileTypes: Collection<String>?, fileCategories: Collection<String>?): DataResult {
        val query = toDownloadQuery(fileTypes, fileCategories)
        query.select(DOCUMENTS, false)
        query.orderBy(DOCUMENTS, "_id", QueryBuilder.Order.ASC)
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

    /**
     * The documents of [fileTypes] and [fileCategories] with no row here for their current file,
     * without a select list.
     */
    private fun toDownloadQuery(fileTypes: Collection<String>?, fileCategories: Collection<String>?): QueryBuilder {
        val recorded = QueryBuilder.create(150)
        recorded.select(TABLE, false, SERVER_ID)
        recorded.from(TABLE)
        recorded.whereColumnsEqual(TABLE, SERVER_ID, DOCUMENTS, SERVER_ID)
        recorded.whereColumnsEqual(TABLE, MODIFIED_DATE, DOCUMENTS, MODIFIED_DATE)

        val query = QueryBuilder.create(400)
        query.from(DOCUMENTS)
        fileTypes?.let { query.whereIn(DOCUMENTS, FILE_TYPE, it) }
        fileCategories?.let { query.whereIn(DOCUMENTS, CATEGORY, it) }
        query.whereNotExists(recorded)
        return query
    }

    /**
     * Replaces the row of the server document behind the row [documentId] of "documents" with
     * one of [status] for its current file. An id no longer in "documents" records nothing.
     */
    private fun mark(documentId: Long, status: Int) {
        val query = QueryBuilder.create(120)
        query.select(DOCUMENTS, false, SERVER_ID, MODIFIED_DATE)
        query.from(DOCUMENTS)
        query.where(DOCUMENTS, "_id", documentId)
        val row = database.query(query.toString(), ColumnType.LONG, ColumnType.LONG).use { cursor ->
            if (!cursor.moveToNext()) {
                return
            }
            ContentValues2().apply {
                put(SERVER_ID, cursor.getLong(0))
                put(MODIFIED_DATE, cursor.getLong(1))
                put(STATUS, status)
            }
        }
        executeInTransaction {
            database.delete2(TABLE, QueryBuilder.equalsClause(TABLE, SERVER_ID, row.longs[SERVER_ID]))
            database.insert(TABLE, row)
        }
    }

    private companion object {
        const val TABLE = "files"
        const val SERVER_ID = "server_id"
        const val MODIFIED_DATE = "modified_date"
        const val STATUS = "status"

        /** Status of a file in the cache folders. */
        const val DOWNLOADED = 1

        /** Status of a file whose download failed. */
        const val FAILED = 2

        /** The documents table, as DocumentCache writes it. */
        const val DOCUMENTS = "documents"
        const val FILE_TYPE = "file_type"
        const val CATEGORY = "category"
        const val SIZE = "size"
    }
}
