package com.talrerel.osmose.core.data

import app.database.cart.BookmarkStorage
import app.database.cart.CartStorage
import app.database.cart.StorageManager
import database.Databases

/** The user's data kept in the local database. */
object DataManager {

    /** The cart of the local database. */
    internal fun cart(): CartStorage = (Databases.instance.storage() as StorageManager).cart()

    /** The bookmarked furniture, stored in the local database. */
    internal fun bookmarks(): BookmarkStorage = (Databases.instance.storage() as StorageManager).bookmarks()
}
