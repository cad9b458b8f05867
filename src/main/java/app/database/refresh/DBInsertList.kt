package app.database.refresh

/**
 * Rows to write into one table: each element of [values] is one row.
 */
class DBInsertList(val tableName: String, val values: List<ContentValues2>)
