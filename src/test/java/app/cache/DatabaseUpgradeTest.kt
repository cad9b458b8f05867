/*
 * Writes a database file at an older version, clears the helper class's cached static instance by
 * reflection, then calls its init and reopens the file to check what the upgrade left. The cache
 * test expects version 130, its old files moved to the new directory and its tables rebuilt with
 * the new columns. The storage test expects version 40 and stored file paths moved from the old
 * directory prefix to the new one. Each test must write its file before calling init.
 */
package app.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.CacheFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Both database files upgrade from an older version as their open helpers say. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Writes a database file at [version], set up by [setup], as an older app left it. */
    private fun oldFile(name: String, version: Int, setup: (SQLiteDatabase) -> Unit) {
        // Deletes first so that the file starts empty, with nothing left over from an earlier test
        // or init.
        context.deleteDatabase(name)
        val file = context.getDatabasePath(name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            setup(it)
            // The version is set after the setup, so the helper opens the file at this older
            // version and upgrades from it.
            it.version = version
        }
    }

    /** Forgets the open database of [helper]'s class, so that its init opens the file again. */
    private fun forget(helper: Class<*>) {
        // The static field is set on a null receiver; the test fails if the class has no field
        // named instance.
        helper.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun catalogCacheBelow119MovesTheOldFilesAndRecreatesItsTables() {
        val oldDirectory = CacheFiles.locations.oldDirectory(context)!!
        File(oldDirectory, "photo.jpg").writeText("jpeg")
        // The version, 118, is below 119, and this categories table has no parent_id column.
        oldFile("catalog_cache.db", 118) { it.execSQL("CREATE TABLE categories (_id INTEGER)") }

        forget(CacheDatabase::class.java)
        CacheDatabase.init(context)

        assertEquals("jpeg", File(CacheFiles.locations.newDirectory(context), "photo.jpg").readText())
        SQLiteDatabase.openDatabase(context.getDatabasePath("catalog_cache.db").path, null, 0).use { db ->
            assertEquals(130, db.version)
            // The query throws if a column is missing, so preparing it is the check; the cursor is
            // only closed.
            db.rawQuery("SELECT parent_id, short_name FROM categories", null).close()
            db.rawQuery("SELECT _id, name, ecotax FROM shades", null).close()
        }
    }

    @Test
    fun localDatabaseBelow37RewritesTheStoredFilePaths() {
        val oldPath = CacheFiles.locations.oldDirectory(context)!!.absolutePath
        val newPath = CacheFiles.locations.newDirectory(context).absolutePath
        oldFile("local_database.db", 36) {
            it.execSQL("CREATE TABLE project (_id INTEGER PRIMARY KEY, project_photo TEXT)")
            it.execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY, photo TEXT, original_photo TEXT)")
            it.execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY, photo TEXT, original_photo TEXT)")
            it.execSQL("CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY, mask_file TEXT)")
            it.execSQL("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY, mask_file TEXT)")
            // The expected rewrite keeps the file name and swaps the prefix: "$oldPath/p.jpg"
            // becomes "$newPath/p.jpg".
            it.execSQL("INSERT INTO project VALUES (1, '$oldPath/p.jpg')")
            it.execSQL("INSERT INTO user_capture VALUES (1, '$oldPath/c.jpg', NULL)")
        }

        forget(StorageDatabase::class.java)
        StorageDatabase.init(context)

        SQLiteDatabase.openDatabase(context.getDatabasePath("local_database.db").path, null, 0).use { db ->
            assertEquals(40, db.version)
            db.rawQuery("SELECT project_photo FROM project", null).use {
                assertTrue(it.moveToNext())
                assertEquals("$newPath/p.jpg", it.getString(0))
            }
            db.rawQuery("SELECT photo, original_photo FROM user_capture", null).use {
                assertTrue(it.moveToNext())
                assertEquals("$newPath/c.jpg", it.getString(0))
                // A NULL path must stay NULL, not become a string.
                assertTrue(it.isNull(1))
            }
        }
    }
}
