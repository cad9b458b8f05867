package app.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.CacheFiles
import app.collections.IoUtils
import app.io.mv
import core.errors.ErrorMessage
import database.Caches
import database.Databases
import database.managers.cache.CacheManagerImpl
import text.functions.Callback
import java.io.File

class CacheDatabase private constructor(context: Context) :
    DatabaseHelper(context, Databases.instance.catalog(), "catalog_cache.db", 130, false) {

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        var failed = false
        // oldDir is null for versions 119 and up, so an upgrade from 125 to 130 skips the move
        // entirely.
        val oldDir = (if (oldVersion < 119) CacheFiles.locations.oldDirectory(pContext) else null)
        
        // Move the old cache directory to the new location; the cache is reset if that fails
        if (oldDir != null && oldDir.exists()) try {
            val dir = CacheFiles.locations.newDirectory(pContext)
            IoUtils.clear(dir)
            
            val parentDir = dir.parentFile
            oldDir.mv(parentDir, true)
            // mv places oldDir inside parentDir under its own name, and the rename then gives it
            // the new directory's name; renameTo's boolean result is not checked, so only thrown
            // errors set failed.
            File(parentDir, oldDir.name).renameTo(File(parentDir, dir.name))
        } catch (e: Throwable) {
            failed = true
        }
        // Runs after the move, whether or not the move failed, so the schema upgrade never waits
        // on the files.
        super.onUpgrade(db, oldVersion, newVersion)
        
        if (failed)
            (Caches.FurnitureCache.manager() as CacheManagerImpl).emptyAll(true, null, Callback<Throwable> {
                ErrorMessage.mapper.map(it).display.show()
            })
    }

    companion object {
        private var instance: CacheDatabase? = null
        
        /**
         * Only the first call creates the instance and later calls do nothing; the application
         * context is kept, not the caller's.
         */
        fun init(context: Context) {
            if (instance == null)
                instance = CacheDatabase(context.applicationContext)
        }
    }
}
