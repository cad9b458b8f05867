/*
 * Adapts SQLiteOpenHelper to the Database interface, so that a BaseDatabase schema object does its
 * create and recreate work, and all reads and writes, through this helper. The constructor
 * registers the helper as the schema object's data layer and then opens the writable database,
 * which runs onCreate, onUpgrade and onOpen as needed. While those callbacks run,
 * temporaryDatabase holds the connection they were given, and getDatabase sends statements there
 * because mDatabase is only assigned once the open returns. Writes copy ContentValues2 maps into
 * platform ContentValues, and queries return a Cursor2 that wraps a raw cursor.
 */
package app.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.refresh.ContentValues2
import app.database.refresh.Cursor2
import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.DBInsertList
import database.BaseDatabase
import database.DataLayerHolder
import app.database.Database
import java.math.BigDecimal

open class DatabaseHelper(
    internal val pContext: Context, private val baseDatabase: BaseDatabase, name: String,
    version: Int, private val useConstraints: Boolean
) : SQLiteOpenHelper(pContext, name, null, version),
    Database {

    // Database handed in by the open helper callbacks; used instead of mDatabase while they run
    internal var temporaryDatabase: SQLiteDatabase? = null
    private val mDatabase: SQLiteDatabase

    init {
        (baseDatabase as DataLayerHolder).DataLayers = this
        mDatabase = writableDatabase
    }

    /**
     * The typed maps are copied in a fixed order, and ContentValues.put overwrites, so a key that
     * appears in two maps keeps the later type's value, with strings last.
     */
    private fun putAllValues(insertValues: ContentValues2, values: ContentValues) {
        for ((key, value) in insertValues.booleans) {
            values.put(key, value)
        }
        for ((key, value) in insertValues.doubles) {
            values.put(key, value)
        }
        for ((key, value) in insertValues.ints) {
            values.put(key, value)
        }
        for ((key, value) in insertValues.floats) {
            values.put(key, value)
        }
        for ((key, value) in insertValues.longs) {
            values.put(key, value)
        }
        for ((key, value) in insertValues.strings) {
            values.put(key, value)
        }
    }

    override fun execStatement(sqlStatement: String) {
        getDatabase().execSQL(sqlStatement)
    }

    private fun getDatabase(): SQLiteDatabase {
        return temporaryDatabase ?: mDatabase
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Also reached from onUpgrade, where temporaryDatabase is already set; this method resets
        // it to null on return, and onUpgrade then does the same.
        temporaryDatabase = db
        baseDatabase.onCreate()
        temporaryDatabase = null
    }

    override fun onOpen(db: SQLiteDatabase) {
        temporaryDatabase = db
        super.onOpen(db)
        if (!db.isReadOnly && useConstraints) {
            db.execSQL("PRAGMA foreign_keys=ON")
            db.execSQL("PRAGMA recursive_triggers=ON")
        }
        temporaryDatabase = null
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        temporaryDatabase = db
        // There is no step-by-step migration here: when needsRecreate returns true, onCreate runs
        // again on the same db, and otherwise this method changes nothing.
        if (baseDatabase.needsRecreate(oldVersion, newVersion))
            onCreate(db)
        temporaryDatabase = null
    }

    override fun query(sqlQuery: String, vararg dataTypes: ColumnType): Cursor2 {
        return CursorResult(getDatabase(), sqlQuery, *dataTypes)
    }

    override fun insert(tableName: String, toInsert: ContentValues2): Long {
        return insertInternal(tableName, toInsert, false)
    }

    private fun insertInternal(
        tableName: String,
        toInsert: ContentValues2,
        replace: Boolean
    ): Long {
        val values = ContentValues()
        putAllValues(toInsert, values)
        // Both calls return the new row id and throw SQLException on failure rather than returning
        // -1.
        return if (replace) {
            getDatabase().replaceOrThrow(tableName, null, values)
        } else {
            getDatabase().insertOrThrow(tableName, null, values)
        }
    }

    /**
     * Inserts every row of every list in order and returns their ids in that order. A failing row
     * throws, and earlier rows stay inserted unless the caller runs this inside
     * executeInTransaction.
     */
    override fun insertAll(toInsert: List<DBInsertList>): List<Long> {
        val inserted = ArrayList<Long>(2)
        for (insertList in toInsert) {
            for (insertValues in insertList.values) {
                val values = ContentValues()
                putAllValues(insertValues, values)
                inserted.add(getDatabase().insertOrThrow(insertList.tableName, null, values))
            }
        }
        return inserted
    }

    /**
     * The same whereClause applies to every row's values, so each row rewrites all records it
     * matches; the result is the sum of the affected-row counts.
     */
    override fun update(toUpdate: List<DBInsertList>, whereClause: String): Int {
        var count = 0
        for (insertList in toUpdate) {
            for (insertValues in insertList.values) {
                val values = ContentValues()
                putAllValues(insertValues, values)
                count += getDatabase().update(insertList.tableName, values, whereClause, null)
            }
        }
        return count
    }

    /**
     * A null whereClause deletes every row of the table; the number of deleted rows is returned.
     */
    override fun delete2(tableName: String, whereClause: String?): Int {
        return getDatabase().delete(tableName, whereClause, null)
    }

    /**
     * Commits only if the block returns normally. If it throws, setTransactionSuccessful is
     * skipped, endTransaction rolls back, and the exception still propagates.
     */
    override fun executeInTransaction(transaction: () -> Unit) {
        val database = getDatabase()
        database.beginTransaction()
        try {
            transaction()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The query runs as soon as the object is built, so close must be called to release the
     * platform cursor.
     */
    private class CursorResult
        (database: SQLiteDatabase, sql: String, vararg dataTypes: ColumnType) :
        Cursor2(dataTypes) {

        override val cursor: Cursor = database.rawQuery(sql, null)

        override fun close() {
            cursor.close()
        }

        override fun next(): Boolean {
            return cursor.moveToNext()
        }

        override fun getBigDecimal(index: Int): BigDecimal? {
            // The value is read as its stored text, so a stored 0.1 comes back as exactly 0.1
            return if (cursor.isNull(index)) null else BigDecimal(cursor.getString(index))
        }
    }
}
