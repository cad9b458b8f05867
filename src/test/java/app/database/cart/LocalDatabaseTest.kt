/*
 * Rebuilds the storage database on the Robolectric application, then writes bookmarks and
 * preferences through its stores and reads them straight back, so each assertion checks a round
 * trip through the same fresh database.
 */
package app.database.cart

import app.cache.StorageDatabase
import app.data.project.PreferencesData
import app.data.project.PreferencesData.Preference
import app.item.factory.DataLayer
import database.Databases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A new local database holds the user's bookmarks and preferences. */
@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {

    @Test
    fun newLocalDatabaseKeepsBookmarksAndPreferences() {
        // Clearing the singleton by reflection keeps init from finding an instance left by an
        // earlier test in the same process.
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(RuntimeEnvironment.getApplication())
        val bookmarks = (Databases.instance.storage() as StorageManager).bookmarks()

        bookmarks.add(listOf(5L, 6L)).blockingAwait()
        // Adding 5 and 6 then removing 5 must leave exactly [6]; blockingAwait finishes each write
        // before the next read runs.
        bookmarks.remove(listOf(5L)).blockingAwait()
        assertFalse(bookmarks.isInBookmarks(5))
        assertEquals(listOf(6L), bookmarks.getBookmarks().toList().blockingGet())

        val preferences = PreferencesData(DataLayer.instance())
        preferences.save(Preference.START_COUNT, 3)
        preferences.save(Preference.SELECTED_SECONDARY_USER_ID, "seller-2")
        assertEquals(3, preferences.readInt(Preference.START_COUNT, 0))
        assertEquals("seller-2", preferences.readString(Preference.SELECTED_SECONDARY_USER_ID))
    }
}
