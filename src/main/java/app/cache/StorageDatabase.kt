package app.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.CacheFiles
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import app.database.refresh.QueryBuilder
import database.Databases

class StorageDatabase private constructor(context: Context) :
    DatabaseHelper(context, Databases.instance.storage(), "local_database.db", 40, true) {

    private fun updateFilePaths(
        oldPath: String, newPath: String, table: String, vararg columns: String
    ) {
        // Cursor index 0 holds _id, so the path columns sit at 1..columns.size; with two columns,
        // indexes 1 and 2 map to columns[0] and columns[1].
        val indexRange = 1..columns.size
        // These types line up with the select: one LONG for _id, then one STRING for each path
        // column.
        val columnTypes = mutableListOf(ColumnType.LONG)
        
        for (i in indexRange) columnTypes.add(ColumnType.STRING)
        
        val query = QueryBuilder.create(100).apply {
            select(table, true, "_id", *columns)
            from(table)
        }.toString()
        val result = query(query, *columnTypes.toTypedArray())
        
        // use closes the cursor even if an update throws partway through.
        result.use { cursor ->
            while (cursor.moveToNext()) {
                val values = ContentValues2()
                var changed = false
                
                for (i in indexRange) {
                    val value = cursor.getNullableString(i)
                    // Any non-null value counts as changed, even one without oldPath, so such a
                    // row is written back with the same text.
                    if (value != null) {
                        // Matching is case-sensitive: with oldPath "/a/old" and newPath "/a/new",
                        // "/a/old/x.jpg" becomes "/a/new/x.jpg".
                        values.put(columns[i - 1], value.replace(oldPath, newPath, false))
                        changed = true
                    }
                }
                
                if (changed)
                    // The row is matched by its _id, so each update touches only the row just
                    // read.
                    update(
                        listOf(DBInsertList(table, listOf(values))),
                        QueryBuilder.equalsClause(table, "_id", cursor.getLong(0))
                    )
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        
        if (oldVersion < 37) {
            // Needed because super.onUpgrade leaves temporaryDatabase null, and query and update
            // would otherwise reach mDatabase, which is not yet assigned while the helper is still
            // opening.
            temporaryDatabase = db
            
            val oldPath = CacheFiles.locations.oldDirectory(pContext)?.absolutePath
            
            // Without an old directory there is no path to rewrite, so all tables are left as they
            // are.
            if (oldPath != null) {
                val newPath = CacheFiles.locations.newDirectory(pContext).absolutePath
                updateFilePaths(oldPath, newPath, "project", "project_photo")
                updateFilePaths(oldPath, newPath, "user_capture", "photo", "original_photo")
                updateFilePaths(oldPath, newPath, "whitepage_capture", "photo", "original_photo")
                updateFilePaths(oldPath, newPath, "user_capture_mask", "mask_file")
                updateFilePaths(oldPath, newPath, "whitepage_capture_mask", "mask_file")
            }
            temporaryDatabase = null
        }
    }

    companion object {
        private var instance: StorageDatabase? = null
        
        /**
         * Only the first call creates the instance, using the application context; later calls do
         * nothing.
         */
        fun init(context: Context) {
            if (instance == null)
                instance = StorageDatabase(context.applicationContext)
        }
    }
}
