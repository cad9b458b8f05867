package app.database.refresh

/**
 * The column values of one row to insert or update, kept in one map per value type. A null value
 * sets the column to NULL. Putting a key again with the same type replaces its value; putting it
 * with another type keeps both entries, and the writer decides which type wins.
 */
class ContentValues2 {

    /** Boolean values by column. */
    val booleans: MutableMap<String, Boolean?> = LinkedHashMap()

    /** Double values by column. */
    val doubles: MutableMap<String, Double?> = LinkedHashMap()

    /** Int values by column. */
    val ints: MutableMap<String, Int?> = LinkedHashMap()

    /** Float values by column. */
    val floats: MutableMap<String, Float?> = LinkedHashMap()

    /** Long values by column. */
    val longs: MutableMap<String, Long?> = LinkedHashMap()

    /** String values by column. */
    val strings: MutableMap<String, String?> = LinkedHashMap()

    /** Sets [key] to the boolean [value]. */
    fun put(key: String, value: Boolean?) {
        booleans[key] = value
    }

    /** Sets [key] to the double [value]. */
    fun put(key: String, value: Double?) {
        doubles[key] = value
    }

    /** Sets [key] to the int [value]. */
    fun put(key: String, value: Int?) {
        ints[key] = value
    }

    /** Sets [key] to the float [value]. */
    fun put(key: String, value: Float?) {
        floats[key] = value
    }

    /** Sets [key] to the long [value]. */
    fun put(key: String, value: Long?) {
        longs[key] = value
    }

    /** Sets [key] to the string [value]. */
    fun put(key: String, value: String?) {
        strings[key] = value
    }

    /**
     * Sets [key] to a value whose type is only known at run time, such as a value of the server's
     * JSON: booleans, numbers and strings go to the map of their type, any other value is stored
     * as its text, and null sets the column to NULL.
     */
    fun put(key: String, value: Any?) {
        when (value) {
            null -> strings[key] = null
            is Boolean -> booleans[key] = value
            is Double -> doubles[key] = value
            is Int -> ints[key] = value
            is Float -> floats[key] = value
            is Long -> longs[key] = value
            is Number -> doubles[key] = value.toDouble()
            else -> strings[key] = value.toString()
        }
    }
}
