package app.database.refresh

import app.database.Database

/**
 * Table operations built from a [QueryBuilder].
 */
object DBTableHelper {

    /**
     * Deletes the rows of [tableName] whose _id is among the values [query] selects, and returns
     * how many were deleted. [query] must select a single column of ids.
     */
    fun deleteMatching(database: Database, tableName: String, query: QueryBuilder): Int =
        database.delete2(tableName, "_id IN ($query)")
}
