package cache.download

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import api.connexion.APIConnexion
import api.connexion.Api
import app.cache.provider.model.CollectionProvider
import app.cache.provider.model.DressingThemeProvider
import app.cache.shades.ShadeCache
import app.cache.table.AssemblyThemeCache
import app.cache.table.BaseCache
import app.cache.table.CollectionCache
import app.cache.table.CompanyCache
import app.cache.table.DressingCache
import app.cache.table.TagCache
import app.cache.table.TagLinkCache
import app.cache.table.ThemeLinkCache
import app.cache.table.manager.CacheManager
import app.cache.table.manager.CacheManager.Cache
import app.catalogaccess.CatalogAccess
import app.configurator.launch.FileDownloader
import app.database.refresh.APIContent
import app.database.refresh.DBInsertList
import app.database.refresh.DateToDbMapper
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.core.cache.download.DownloadMode
import com.talrerel.osmose.core.controller.api.ApiInfo
import com.talrerel.osmose.core.controller.api.DownloadProgress
import com.talrerel.osmose.core.controller.api.FileDownloadListener
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import text.functions.Callback
import database.Caches
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import text.Pair
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong

/**
 * Brings the server's catalogue into the catalogue cache, one endpoint at a time: the version
 * first, whose answer lists the endpoints to fetch, then each of them, stored through its cache
 * table; then the post process and the documents' files.
 *
 * The objects of every endpoint that can be fetched as a diff are also kept as received, so that
 * a later refresh can rebuild the endpoint's tables from the server's changes and the objects
 * that did not change.
 *
 * Progress is given in tenths of a percent of the whole download: the API step, then the post
 * process, then the documents, each with its share of the bar.
 */
object CacheDownloader {

    /** The table keeping the objects received, by endpoint. */
    private const val STORE = "api_content"

    /** The table of the last refresh date of each cache table (see [DateToDbMapper]). */
    private const val REFRESH_DATES = "refresh_dates"

    /** Objects written to the database in one transaction. */
    private const val WRITE_CHUNK = 200

    /** The end of the progress bar. */
    private const val DONE = 1000

    /** The shares of the progress bar: the API step ends at [apiEnd], the post process at [postProcessEnd]. */
    private enum class Weights(val apiEnd: Int, val postProcessEnd: Int) {
        /** A first or full download: the documents take most of the time. */
        FULL(300, 350),

        /** An update: most documents are already there. */
        UPDATE(700, 800),
    }

    /** The endpoints the last version answer asked for, in order. */
    @Volatile
    private var plan: List<APIEndpoint> = emptyList()

    /** The endpoints whose content this download has stored. */
    private val completed: MutableSet<APIEndpoint> = ConcurrentHashMap.newKeySet()

    /** By endpoint under a diff, the ids that the server removed or changed. */
    private val excludedFromLocal = ConcurrentHashMap<APIEndpoint, MutableSet<Long>>()

    @Volatile
    private var weights = Weights.FULL

    /** The size of the documents left to download when the file download started. */
    @Volatile
    private var remainingDocumentSize = 0L

    private val manager: CacheManager
        get() = Caches.FurnitureCache.manager()

    /** The cache table of each kind of content, as the download fills it. */
    private val caches: Map<Cache, BaseCache> by lazy {
        val manager = manager
        mapOf(
            Cache.COMPANIES to CompanyCache(manager, null),
            Cache.CATALOGS to manager.catalogs() as BaseCache,
            Cache.COLLECTIONS to CollectionCache(manager, null),
            Cache.CATEGORIES to manager.categories() as BaseCache,
            Cache.FURNITURES to manager.furnitures(),
            Cache.STRUCTURES to manager.structures(),
            Cache.ZONES to manager.zones(),
            Cache.ASSEMBLY_LOCATIONS to manager.assemblyLocations(),
            Cache.ACCESSORIES to manager.accessories(),
            Cache.SHADES to manager.shades() as BaseCache,
            Cache.DRESSINGS to DressingCache(manager, null),
            Cache.DRESSING_THEMES to manager.dressingThemes() as BaseCache,
            Cache.ASSEMBLY_THEMES to manager.assemblyThemes(),
            Cache.ASSEMBLY_THEME_LINKS to manager.assemblyThemeLinks(),
            Cache.THEME_LINKS to ThemeLinkCache(manager, null),
            Cache.TAGS to TagCache(manager, null),
            Cache.TAG_LINKS to TagLinkCache(manager, null),
            Cache.DOCUMENTS to manager.documents(),
            Cache.PRODUCT_SHEET_FIELDS to manager.productSheetFields() as BaseCache,
            Cache.SERVER_CAPTURES to manager.serverCaptures() as BaseCache,
            Cache.HOME_PAGES to manager.homePages(),
            Cache.VERSION to manager.version(),
        )
    }

    /**
     * How [endpoint] is fetched now. Its content is asked for as a diff when the full-download
     * setting is off and the endpoint was refreshed before, with its objects kept. The catalogue
     * content is restricted to the catalogue access the user picked, if any.
     */
    fun infoOf(endpoint: APIEndpoint): ApiInfo {
        val fullDownload = isFullDownload()
        val parameters = HashMap<String, Any>()
        if (endpoint.cache != null && endpoint.isList) {
            selectedAccess()?.let { parameters["access"] = it }
        }
        val serverDiff = endpoint.hasDiff && !fullDownload && lastRefresh(endpoint) != null && hasStoredContent(endpoint)
        return ApiInfo(endpoint, !fullDownload, serverDiff, parameters)
    }

    /** How the catalogue accesses the user may pick are fetched. */
    fun catalogAccessesInfo(): ApiInfo = infoOf(APIEndpoint.CATALOG_ACCESS)

    /** Whether the user must pick a catalogue access: none was picked yet. */
    fun needsCatalogAccessChooser(): Boolean = selectedAccess() == null

    /** The catalogue accesses that [content], the answer of `api/catalog_access`, lists. */
    fun onCatalogAccessesLoaded(content: Flowable<APIContent>): Single<List<CatalogAccess>> =
        content.map { CatalogAccess.from(it) }.toList().map<List<CatalogAccess>> { it }

    /** Keeps [catalogAccess] as the access whose catalogue the next downloads bring. */
    fun onCatalogAccessSelected(catalogAccess: CatalogAccess) {
        LocalSettings.putValue(APIConnexion.context(), "USER_CATALOG_ACCESS", catalogAccess.id.toString())
    }

    /**
     * The endpoints a download fetches, in order: the version, then those its last answer listed
     * (known once the version is stored).
     */
    fun apisForInitialization(): List<APIEndpoint> = listOf(APIEndpoint.VERSION) + plan

    /**
     * What a diff of [endpoint] starts from: the ids of its objects kept here, and the time of
     * its last refresh, in server milliseconds.
     */
    fun getDataForDiff(endpoint: APIEndpoint): Single<Pair<List<Long>, Long>> = Single.fromCallable {
        Pair(storedIds(endpoint), lastRefresh(endpoint)!! * 1000L)
    }.subscribeOn(Schedulers.io())

    /**
     * Reads [removed], the server's answer about the ids it no longer has, then gives the objects
     * of [endpoint] changed since its last refresh. Both kinds of ids are left out of
     * [getLocalData].
     */
    fun onApiDataReceived(endpoint: APIEndpoint, removed: Flowable<APIContent>): Flowable<APIContent> =
        removed.toList().flatMapPublisher { answers ->
            val excluded: MutableSet<Long> = ConcurrentHashMap.newKeySet()
            for (answer in answers) {
                (answer["ids"] as? List<*>).orEmpty().forEach { excluded.add((it as Number).toLong()) }
            }
            excludedFromLocal[endpoint] = excluded
            Api.diff(infoOf(endpoint), lastRefresh(endpoint)!! * 1000L)
                .doOnNext { changed -> changed.getLong("id")?.let { excluded.add(it) } }
        }

    /**
     * The objects of [endpoint] kept from its last refresh that the server neither removed nor
     * changed, as [onApiDataReceived] found them.
     */
    fun getLocalData(endpoint: APIEndpoint): Flowable<APIContent> = Flowable.defer {
        val excluded = excludedFromLocal.remove(endpoint).orEmpty()
        Flowable.fromIterable(storedContent(endpoint).filter { it.first !in excluded }.map { it.second })
    }.subscribeOn(Schedulers.io())

    /**
     * Stores [content], what [call] brought for [endpoint], through the endpoint's cache table.
     * The first call of the endpoint ([isFirst]) empties its table, except for a single-object
     * endpoint, which its cache merges in place. The last one ([isLast]) runs the cache's
     * after-add step, records the date [date] gives as the table's refresh date, and keeps the
     * objects received in place of those kept before.
     *
     * The version's answer gives the endpoints to fetch next, in its "endpoints" list.
     *
     * @return the progress of the download once the content is stored
     */
    fun onApiDataReady(
        endpoint: APIEndpoint,
        call: ApiCall,
        content: Flowable<APIContent>,
        date: Flowable<Date>,
        isRetryOrResume: Boolean,
        isFirst: Boolean,
        isLast: Boolean,
    ): Single<Int> = Single.defer {
        val cache = cacheOf(endpoint)
        val mode = if (infoOf(endpoint).hasServerDiff()) ApiMode.DIFF else ApiMode.FULL
        val diffConfiguration = serverDiffConfiguration()
        val received = ArrayList<APIContent>()

        val prepare = if (isFirst) {
            Completable.fromAction { startWriting(endpoint, cache) }
                .andThen(cache.prepareForUpdate(mode, isRetryOrResume, diffConfiguration))
        } else {
            Completable.complete()
        }
        val items = content.doOnNext { item ->
            if (endpoint == APIEndpoint.VERSION) {
                plan = (item["endpoints"] as? List<*>).orEmpty().map { APIEndpoint.valueOf(it.toString()) }
            }
            if (endpoint.hasDiff) synchronized(received) { received.add(item) }
        }
        // The rows are written by chunks; the objects they came from are kept in the same
        // transactions.
        val write = cache.add(call, items)
            .buffer(WRITE_CHUNK)
            .concatMapCompletable { rows -> Completable.fromAction { write(endpoint, rows, takeAll(received)) } }
            .andThen(Completable.fromAction { write(endpoint, emptyList(), takeAll(received)) })
        val finish = if (isLast) {
            cache.afterAdd(mode, diffConfiguration)
                .andThen(date.compose(DateToDbMapper(cache.tableName())).toList())
                .flatMapCompletable { dates -> Completable.fromAction { finishWriting(endpoint, cache, dates) } }
        } else {
            Completable.complete()
        }
        prepare.andThen(write).andThen(finish).toSingle { apiProgress() }
    }.subscribeOn(Schedulers.io())

    /**
     * Deletes the data of [endpoint] (its table's rows, refresh date and kept objects), or the
     * whole catalogue cache when it is null. Runs before returning; a failure goes to [callback].
     */
    fun removeData(endpoint: APIEndpoint?, callback: Callback<Throwable>) {
        try {
            if (endpoint == null) {
                val done = CountDownLatch(1)
                var failure: Throwable? = null
                manager.emptyAll(true, { done.countDown() }, { error ->
                    failure = error
                    done.countDown()
                })
                done.await()
                failure?.let { throw it }
                store().delete(STORE, null, null)
                plan = emptyList()
                completed.clear()
                excludedFromLocal.clear()
            } else {
                val cache = endpoint.cache?.let { caches.getValue(it) }
                manager.executeInTransaction {
                    cache?.let {
                        it.emptyAndDeleteTable(false)
                        store().delete(REFRESH_DATES, "table_name = ?", arrayOf(it.tableName()))
                    }
                    store().delete(STORE, "endpoint = ?", arrayOf(endpoint.name))
                }
                completed.remove(endpoint)
            }
        } catch (error: Throwable) {
            callback.call(error)
        }
    }

    /**
     * Drops the rows that no stored furniture uses any more: shades, dressing themes, assembly
     * themes and collections.
     *
     * @return the progress of the download once done
     */
    suspend fun postProcessDatabase(): Int = withContext(Dispatchers.IO) {
        manager.executeInTransaction {
            (caches.getValue(Cache.SHADES) as ShadeCache).deleteUnusedShades()
            (caches.getValue(Cache.DRESSING_THEMES) as DressingThemeProvider).deleteUnusedThemes()
            (caches.getValue(Cache.ASSEMBLY_THEMES) as AssemblyThemeCache).deleteUnusedAssemblyThemes()
            (caches.getValue(Cache.COLLECTIONS) as CollectionProvider).deleteUnusedCollections()
        }
        // The data layers reading these tables forget what they kept.
        for (cache in listOf(Cache.SHADES, Cache.DRESSING_THEMES, Cache.ASSEMBLY_THEMES, Cache.COLLECTIONS)) {
            caches.getValue(cache).deleteTable()
        }
        weights.postProcessEnd
    }

    /**
     * The progress of the download at the start of [step]. An update ([isUpdate]) gives the API
     * step a larger share of the bar than a full download. The documents are those of
     * [downloadMode], as [downloadAllFiles] counted them.
     */
    fun countDocuments(downloadMode: DownloadMode, isUpdate: Boolean, step: DownloadProgress.Step): Int {
        weights = if (isUpdate) Weights.UPDATE else Weights.FULL
        return when (step) {
            DownloadProgress.Step.API -> apiProgress()
            DownloadProgress.Step.POST_PROCESS -> weights.apiEnd
            else -> {
                val total = totalDocumentSize()
                documentProgress(total - remainingDocumentSize, total)
            }
        }
    }

    /**
     * Downloads the files of the documents of [downloadMode], telling [listener] the bytes done,
     * the bytes in all and the progress after each file.
     *
     * @return the size left to download, and the download, run on subscription
     */
    fun downloadAllFiles(downloadMode: DownloadMode, listener: FileDownloadListener): Pair<Long, Single<Boolean>> {
        val downloaded = AtomicLong()
        val callback = object : FileDownloader.DownloadCallback {
            // The pool threads report one at a time, so that the progress never goes back.
            override fun onFileDownloaded(size: Long) = synchronized(downloaded) {
                val total = totalDocumentSize()
                val done = total - remainingDocumentSize + downloaded.addAndGet(size)
                listener.onFileDownloaded(done, total, documentProgress(done, total))
            }
        }
        val files = FileDownloader.downloadAllFiles(downloadMode, callback)
        remainingDocumentSize = files.first
        return files
    }

    private fun cacheOf(endpoint: APIEndpoint): BaseCache =
        caches.getValue(requireNotNull(endpoint.cache) { "$endpoint fills no cache" })

    /** The size of the whole file download: what is left, or more when an earlier run began it. */
    private fun totalDocumentSize(): Long = maxOf(remainingDocumentSize, LocalSettings.downloadSize())

    private fun apiProgress(): Int = weights.apiEnd * completed.size / apisForInitialization().size

    private fun documentProgress(done: Long, total: Long): Int {
        val postProcessEnd = weights.postProcessEnd
        if (total <= 0L) return postProcessEnd
        return postProcessEnd + ((DONE - postProcessEnd) * minOf(done, total) / total).toInt()
    }

    private fun isFullDownload(): Boolean = LocalSettings.isEnabled(APIConnexion.context(), "FULL_DOWNLOAD")

    private fun selectedAccess(): String? =
        LocalSettings.getString(APIConnexion.context(), "USER_CATALOG_ACCESS")?.takeIf { it.isNotEmpty() }

    /** Whether each cache of the plan is refreshed as a diff. */
    private fun serverDiffConfiguration(): Map<Cache, Boolean> =
        apisForInitialization().mapNotNull { endpoint -> endpoint.cache?.let { it to infoOf(endpoint).hasServerDiff() } }.toMap()

    private fun <T> takeAll(list: MutableList<T>): List<T> = synchronized(list) {
        val taken = ArrayList(list)
        list.clear()
        taken
    }

    /** Empties the endpoint's table and drops the objects a failed earlier attempt left. */
    private fun startWriting(endpoint: APIEndpoint, cache: BaseCache) {
        if (endpoint == APIEndpoint.VERSION) {
            completed.clear()
        }
        manager.executeInTransaction {
            if (endpoint.isList) {
                cache.emptyAndDeleteTable(false)
            }
            store().delete(STORE, "endpoint = ? AND pending = 1", arrayOf(endpoint.name))
        }
    }

    /** Writes [rows] and keeps [items], the objects received, until the endpoint is done. */
    private fun write(endpoint: APIEndpoint, rows: List<DBInsertList>, items: List<APIContent>) {
        if (rows.isEmpty() && items.isEmpty()) return
        manager.executeInTransaction {
            manager.database.insertAll(rows)
            val store = store()
            for (item in items) {
                val values = ContentValues()
                values.put("endpoint", endpoint.name)
                values.put("item_id", item.getLong("id"))
                values.put("pending", 1)
                values.put("content", serialize(item))
                store.insertOrThrow(STORE, null, values)
            }
        }
    }

    /** Records the refresh date [dates] of the endpoint's table and keeps the objects received. */
    private fun finishWriting(endpoint: APIEndpoint, cache: BaseCache, dates: List<DBInsertList>) {
        manager.executeInTransaction {
            val store = store()
            store.delete(REFRESH_DATES, "table_name = ?", arrayOf(cache.tableName()))
            manager.database.insertAll(dates)
            store.delete(STORE, "endpoint = ? AND pending = 0", arrayOf(endpoint.name))
            val committed = ContentValues()
            committed.put("pending", 0)
            store.update(STORE, committed, "endpoint = ? AND pending = 1", arrayOf(endpoint.name))
        }
        // The data layer reading the table forgets what it kept.
        cache.deleteTable()
        completed.add(endpoint)
    }

    /** The last refresh date of the endpoint's table, in server seconds, or null if never. */
    private fun lastRefresh(endpoint: APIEndpoint): Long? =
        store().rawQuery(
            "SELECT MAX(timestamp) FROM $REFRESH_DATES WHERE table_name = ?",
            arrayOf(cacheOf(endpoint).tableName()),
        ).use { cursor -> if (cursor.moveToNext() && !cursor.isNull(0)) cursor.getLong(0) else null }

    private fun hasStoredContent(endpoint: APIEndpoint): Boolean =
        store().rawQuery(
            "SELECT COUNT(*) FROM $STORE WHERE endpoint = ? AND pending = 0",
            arrayOf(endpoint.name),
        ).use { cursor -> cursor.moveToNext() && cursor.getLong(0) > 0L }

    private fun storedIds(endpoint: APIEndpoint): List<Long> =
        store().rawQuery(
            "SELECT item_id FROM $STORE WHERE endpoint = ? AND pending = 0 AND item_id IS NOT NULL",
            arrayOf(endpoint.name),
        ).use { cursor ->
            val ids = ArrayList<Long>()
            while (cursor.moveToNext()) ids.add(cursor.getLong(0))
            ids
        }

    /** The objects of [endpoint] kept from its last refresh, with their ids. */
    private fun storedContent(endpoint: APIEndpoint): List<Pair<Long?, APIContent>> =
        store().rawQuery(
            "SELECT item_id, content FROM $STORE WHERE endpoint = ? AND pending = 0",
            arrayOf(endpoint.name),
        ).use { cursor ->
            val items = ArrayList<Pair<Long?, APIContent>>()
            while (cursor.moveToNext()) {
                val id = if (cursor.isNull(0)) null else cursor.getLong(0)
                items.add(Pair(id, deserialize(cursor.getBlob(1))))
            }
            items
        }

    /**
     * The catalogue cache's database, where the received objects are kept (in a table made on
     * first use).
     */
    private fun store(): SQLiteDatabase {
        // The catalogue cache's Database is its SQLiteOpenHelper, whose calls bind their values.
        val database = (manager.database as SQLiteOpenHelper).writableDatabase
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS $STORE (endpoint TEXT NOT NULL, item_id INTEGER, pending INTEGER NOT NULL, content BLOB NOT NULL)",
        )
        return database
    }

    private fun serialize(item: APIContent): ByteArray {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(item) }
        return bytes.toByteArray()
    }

    private fun deserialize(bytes: ByteArray): APIContent =
        ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as APIContent }
}
