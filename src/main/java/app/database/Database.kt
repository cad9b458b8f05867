package app.database

import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import com.talrerel.osmose.core.database.cache.status.CacheChecker

/**
 * An SQL database: statements, queries, row writes and transactions.
 */
interface Database {

    /**
     * Runs [sqlStatement], a statement that returns no rows (CREATE, DROP, INSERT ... SELECT...).
     */
    fun execStatement(sqlStatement: String)

    /**
     * Runs [sqlQuery] and returns its rows, whose columns are read as [dataTypes] in select order.
     */
    fun query(sqlQuery: String, vararg dataTypes: ColumnType): Cursor2

    /**
     * Inserts one row into [tableName] and returns its row id. Throws if the insert fails.
     */
    fun insert(tableName: String, toInsert: ContentValues2): Long

    /**
     * Inserts every row of [toInsert] and returns their row ids, in order.
     */
    fun insertAll(toInsert: List<DBInsertList>): List<Long>

    /**
     * Writes every row of [toUpdate] into the rows of its table that match [whereClause], and
     * returns the number of rows changed.
     */
    fun update(toUpdate: List<DBInsertList>, whereClause: String): Int

    /**
     * Deletes the rows of [tableName] that match [whereClause], every row when it is null, and
     * returns how many were deleted.
     */
    fun delete2(tableName: String, whereClause: String?): Int

    /**
     * Runs [transaction] in a transaction: its writes are kept only if it returns normally, and
     * an exception it throws is rethrown after the rollback.
     */
    fun executeInTransaction(transaction: () -> Unit)

    companion object {
        /** The checker of how far the catalogue cache got in its download. */
        fun cacheChecker(): CacheChecker = CacheChecker
    }
}
