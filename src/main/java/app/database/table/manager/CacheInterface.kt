package app.database.table.manager

import app.cache.table.manager.CacheManager
import app.database.refresh.APIContent
import app.database.refresh.DBInsertList
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import text.Pair
import java.io.File

/**
 * A cache of server data held in database tables, as its cache manager drives it.
 */
interface CacheInterface {

    /**
     * Name of the main table of this cache.
     */
    fun tableName(): String

    /**
     * Tables linked to the main one, as pairs of names.
     */
    fun linkedTables(): List<Pair<String, String>>

    /**
     * Maps the items that [call] fetched to the rows to write.
     */
    fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList>

    /**
     * Creates the tables and indexes of this cache.
     */
    fun create()

    /**
     * Files to delete before the items with ids [itemsToUpdate] are written again.
     */
    fun filesToDelete(itemsToUpdate: List<Long>): List<File>

    /**
     * Runs after every item was written.
     */
    fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>,
    ): Completable

    /**
     * Runs before an update writes anything; [isRetry] is true when the update is run again
     * after a failure.
     */
    fun prepareForUpdate(
        apiMode: ApiMode,
        isRetry: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>,
    ): Completable
}
