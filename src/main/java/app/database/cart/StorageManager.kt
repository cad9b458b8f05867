package app.database.cart

import app.database.Database
import database.BaseDatabase
import database.DataLayerHolder

/**
 * The local database (local_database.db) of the user's data: gives its storages their [database]
 * and its transactions, and is the schema of the file, creating the tables of its storages.
 */
internal class StorageManager : BaseDatabase, DataLayerHolder {

    override var DataLayers: Database? = null

    private val bookmarks = BookmarkStorage(this, null)
    private val projects = ProjectStorage(this, null)
    private val configurations = ConfigurationStorage(this, null)
    private val preferences = DatabasePreferencesProvider(this, null)
    private val cart = CartStorage(this, null)
    private val tags = TagStorage(this, null)

    /**
     * The open database.
     *
     * @throws IllegalStateException if the local database has not been opened.
     */
    val database: Database
        get() = checkNotNull(DataLayers) { "The local database is not open" }

    /**
     * Runs [action] in one transaction of [database].
     */
    fun runInTransaction(action: () -> Unit) {
        database.executeInTransaction(action)
    }

    /** The bookmarked furniture. */
    fun bookmarks(): BookmarkStorage = bookmarks

    /** The user's projects and the configurations linked to them. */
    fun projects(): ProjectStorage = projects

    /** The stored configurations, with their accessories and shades. */
    fun configurations(): ConfigurationStorage = configurations

    /** The key-value preferences. */
    fun preferences(): DatabasePreferencesProvider = preferences

    /** The tags of the user's projects. */
    fun tags(): TagStorage = tags

    /** The cart: the configurations added to it, with their quantities. */
    fun cart(): CartStorage = cart

    /** The environments of the projects: their captures, masks, room configurations and server captures. */
    fun captures(): CaptureStorage = CaptureStorage(this, null)

    /**
     * Creates the tables of a new file: the bookmarks, the projects and their tags, the configurations, the
     * environments of the projects, the key-value preferences and the cart rows, each linked to
     * the project of its recap.
     */
    override fun onCreate() {
        bookmarks.create()
        projects.create()
        tags.create()
        configurations.create()
        captures().create()
        database.execStatement("CREATE TABLE preferences (key TEXT PRIMARY KEY, value TEXT)")
        cart.create()
    }

    /** The user's data is kept: the file is never created again on an upgrade. */
    override fun needsRecreate(oldVersion: Int, newVersion: Int): Boolean = false
}
