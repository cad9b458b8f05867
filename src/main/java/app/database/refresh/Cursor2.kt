package app.database.refresh

import android.database.Cursor
import java.io.Closeable
import java.math.BigDecimal

/**
 * Result of a query, read one row at a time: [next] moves to the following row, and the getters
 * read a column of the current row by its position in the select list.
 *
 * [dataTypes] gives the declared type of each selected column, in select order; [getObject]
 * decodes a column as that type. The caller must close the result, for example with `use {}`.
 */
abstract class Cursor2(private val dataTypes: Array<out ColumnType>) : Closeable {

    /**
     * How a selected column is read.
     */
    enum class ColumnType { LONG, INT, DOUBLE, BOOLEAN, STRING, BIG_DECIMAL }

    /**
     * The rows of the query, positioned by [next].
     */
    protected abstract val cursor: Cursor

    /**
     * Moves to the next row. Returns false, and leaves no current row, once every row was read.
     */
    abstract fun next(): Boolean

    /**
     * Releases the rows; the result cannot be read afterwards.
     */
    abstract override fun close()

    /**
     * The column at [index] as a decimal, or null if it is NULL.
     */
    abstract fun getBigDecimal(index: Int): BigDecimal?

    /**
     * Same as [next].
     */
    fun moveToNext(): Boolean = next()

    /**
     * The text of the column at [index]. Throws IllegalStateException if it is NULL; use
     * [getNullableString] for a column that may be NULL.
     */
    fun getString(index: Int): String =
        getNullableString(index) ?: throw IllegalStateException("Column $index is null")

    /**
     * The text of the column at [index], or null if it is NULL.
     */
    fun getNullableString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)

    /**
     * The column at [index] as a long; NULL reads as 0.
     */
    fun getLong(index: Int): Long = cursor.getLong(index)

    /**
     * The column at [index] as a long, or null if it is NULL.
     */
    fun getNullableLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)

    /**
     * The column at [index] as an int; NULL reads as 0.
     */
    fun getInt(index: Int): Int = cursor.getInt(index)

    /**
     * The column at [index] as an int, or null if it is NULL.
     */
    fun getNullableInt(index: Int): Int? = if (cursor.isNull(index)) null else cursor.getInt(index)

    /**
     * The column at [index] as a double; NULL reads as 0.0.
     */
    fun getDouble(index: Int): Double = cursor.getDouble(index)

    /**
     * The column at [index] as a double, or null if it is NULL.
     */
    fun getNullableDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)

    /**
     * The column at [index] as a float; NULL reads as 0.0.
     */
    fun getFloat(index: Int): Float = cursor.getFloat(index)

    /**
     * The column at [index] as a float, or null if it is NULL.
     */
    fun getNullableFloat(index: Int): Float? = if (cursor.isNull(index)) null else cursor.getFloat(index)

    /**
     * The column at [index] as a boolean stored as an integer: any value but 0 is true, and NULL
     * is false.
     */
    fun getBoolean(index: Int): Boolean = cursor.getInt(index) != 0

    /**
     * The column at [index] decoded as its declared type in [dataTypes], or null if it is NULL.
     */
    fun getObject(index: Int): Any? {
        if (cursor.isNull(index)) {
            return null
        }
        return when (dataTypes[index]) {
            ColumnType.LONG -> getLong(index)
            ColumnType.INT -> getInt(index)
            ColumnType.DOUBLE -> getDouble(index)
            ColumnType.BOOLEAN -> getBoolean(index)
            ColumnType.STRING -> getString(index)
            ColumnType.BIG_DECIMAL -> getBigDecimal(index)
        }
    }
}
