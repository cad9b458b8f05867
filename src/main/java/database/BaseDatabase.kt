package database

/**
 * The schema side of a database file: what its open helper runs when the file is created or its
 * version changes.
 */
interface BaseDatabase {

    /**
     * Creates every table of a new database file.
     */
    fun onCreate()

    /**
     * True if a file at [oldVersion] must be created again, from empty tables, to reach
     * [newVersion].
     */
    fun needsRecreate(oldVersion: Int, newVersion: Int): Boolean
}
