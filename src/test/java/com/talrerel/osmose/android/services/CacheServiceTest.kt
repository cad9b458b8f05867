package com.talrerel.osmose.android.services

import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.os.Looper
import api.connexion.APIConnexion
import api.connexion.Api
import app.configurator.enummaps.AppInitializer
import app.datalayer.cache.CategoryCache
import app.datalayer.cache.DataLayers
import app.download.DownloadCache
import app.item.factory.DataLayer
import cache.download.CacheDownloader
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.ICacheService
import com.talrerel.osmose.android.ICacheServiceCallback
import com.talrerel.osmose.android.api.auth.TokenManager
import com.talrerel.osmose.android.preferences.PendingDownload
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException
import com.talrerel.osmose.core.controller.exceptions.ForbiddenException
import com.talrerel.osmose.core.controller.exceptions.HttpException
import com.talrerel.osmose.core.controller.exceptions.UnauthorizedException
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.controller.exceptions.NotEnoughSpaceException
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import database.Caches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration

/** The catalogue download through the bound CacheService, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CacheServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private val progress = ArrayList<Int>()
    /** The stand-in's documents, and the endpoints of its plan. */
    private val documents = JsonParser.parseString(File("stubs/server/data/documents.json").readText()).asJsonArray
    private val plan = JsonParser.parseString(File("stubs/server/data/plan.json").readText()).asJsonArray
    /**
     * Set in bindToService before each test.
     */
    private lateinit var service: ICacheService

    /**
     * An error is recorded as the throwable's string (its class name and message) plus its fatal
     * flag, so tests can compare whole strings. Per-file progress and overall progress both go
     * into the same progress list.
     */
    private val callback = object : ICacheServiceCallback.Stub() {
        override fun onError(error: Bundle) { events += "error ${error.getSerializable("THROWABLE_KEY")} fatal=${error.getBoolean("IS_FATAL_KEY")}" }
        override fun onRestart() { events += "restart" }
        override fun onDownloadProgress(message: String, quantity: String, value: Int) { progress += value }
        override fun onFileDownloaded(message: String, quantity: String, value: Int) { progress += value }
        override fun onDownloadFinished() { events += "finished" }
    }

    @Before
    fun bindToService() {
        // The application makes these once a process; Robolectric keeps them between tests, each with its own application.
        LocalSettings.init(app)
        APIConnexion.init(app)
        AppInitializer(app)
        DownloadCache.clearDirectories()
        // Registers 100 free and available blocks for the cache folder;
        // tooLittleSpaceGivesTheSpaceError replaces this with zero free blocks.
        ShadowStatFs.registerStats(cacheFolder(), 100, 100, 100)
        // The error handler rethrows, so a wipe that fails makes setup fail instead of leaving
        // stale data behind.
        CacheDownloader.removeData(null) { throw it }
        // Port 0 asks for any free port; baseUrl is read only after the server has started.
        StandInServer.start(0)
        LocalSettings.putValue(app, "API_BASE_URL", StandInServer.baseUrl)
        val created = Robolectric.buildService(CacheService::class.java).create().get()
        // The binder from onBind is wrapped so the test calls the service through its interface,
        // as a bound client would.
        service = ICacheService.Stub.asInterface(created.onBind(Intent()))
        service.registerCallback(callback)
    }

    @After
    fun stopServer() = StandInServer.stop()

    private fun cacheFolder() = File(Model.files().directoryFor(DirectoryType.CACHE))

    /** Runs the main looper until [done] holds, for at most [seconds]. */
    private fun await(seconds: Int = 30, done: () -> Boolean) {
        // The deadline uses wall-clock time, because idle() runs the tasks that are due without
        // moving the looper's clock.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out; events: $events, progress: $progress" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the download's background threads time to post their results before
            // the next check.
            Thread.sleep(10)
        }
    }

    private fun download(mode: String = "OFFLINE_MODE") {
        events.clear()
        service.startDownload(mode)
        // The wait ends on either outcome, so an error fails the assertion below with its message
        // shown instead of timing out.
        await { "finished" in events || events.any { it.startsWith("error") } }
        assertEquals(listOf("finished"), events)
    }

    /**
     * Finds the category by id (12 unless given) and requires exactly one furniture with the id;
     * single throws if there is none or more than one.
     */
    private fun furniture(id: Long, categoryId: Long = 12) = DataLayers.furnitures().furnituresOfCategory(
        (DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache).findCategoryById(categoryId)!!, false,
    ).single { it.id() == id }

    @Test
    fun downloadFillsTheCacheAndItsFoldersThenUpdatesOnlyTheChange() {
        download()
        // A finished download reports 1000 last, and the next check requires the values never to
        // fall.
        assertEquals(1000, progress.last())
        assertEquals(progress.sorted(), progress)
        assertEquals(listOf(1L, 2L), DataLayer.catalogs().getCatalogsNow(false).map { it.id })
        val categories = DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache
        val roots = categories.getRootCategories(DataLayer.catalogs().mainCatalog(false)!!).toList().blockingGet()
        assertEquals(listOf("Sofas", "Chairs"), roots.map { it.name() })
        assertEquals("Oslo", furniture(100).name())
        // Each document in the stub list must end up as one file in the cache folder.
        assertEquals(documents.size(), cacheFolder().walk().count { it.isFile })
        // Each endpoint of the version's plan, and the version, got stored with its refresh date.
        val db = (Caches.FurnitureCache.manager().database as SQLiteOpenHelper).readableDatabase
        // One row for each plan endpoint plus one for the version: a plan of 5 endpoints gives 6
        // rows.
        assertEquals(plan.size() + 1L, DatabaseUtils.queryNumEntries(db, "refresh_dates"))
        assertTrue(CacheDownloader.infoOf(APIEndpoint.FURNITURES).hasServerDiff())
        assertFalse(service.needsDownload("OFFLINE_MODE"))

        // Renames furniture 100 and bumps the version, so the forced update must fetch the change;
        // 101 in category 13 must still be there unchanged.
        StandInServer.putObject("FURNITURES", mapOf("id" to 100L, "name" to "Oslo II"))
        StandInServer.bumpVersion()
        download("FORCE_UPDATE")
        assertEquals("Oslo II", furniture(100).name())
        assertEquals("Bergen", furniture(101, 13).name())
    }

    @Test
    fun stopStopsAndLogoutWipesTheCacheAndTheUser() {
        download()
        // The count after the first download is the base, so the wait needs more than four new
        // progress values and the stop lands partway through the update.
        val before = progress.size
        service.startDownload("FORCE_UPDATE")
        await { progress.size > before + 4 }
        service.stopDownload(false)
        assertFalse(service.isDownloading)
        // Because the stopped update did not complete, a download is still needed.
        assertTrue(service.needsDownload("FORCE_UPDATE"))

        // Stores a login, a pending download and a token, so the checks after logout can show that
        // each one was cleared.
        LocalSettings.putValue(app, "USER_LOGIN", "seller")
        PendingDownload.save(app, PendingDownload("FORCE_UPDATE"))
        TokenManager.getInstance().token = "token"
        service.logout()
        await { "restart" in events }
        assertEquals(emptyList<Any>(), DataLayer.catalogs().getCatalogsNow(false))
        assertNull(LocalSettings.getString(app, "USER_LOGIN"))
        assertFalse(app.getSharedPreferences("pending_download", 0).contains("DOWNLOAD_MODE"))
        assertNull(TokenManager.getInstance().token)
        // Events were not cleared after the first download, so this proves that the stopped update
        // sent neither "finished" nor an error before logout's "restart".
        assertEquals(listOf("finished", "restart"), events)
    }

    @Test
    fun unreachableServerGivesErrorsThenRetriesByItself() {
        service.logout() // a new user's download is a full one, which may pause
        await { "restart" in events }
        val port = StandInServer.port
        StandInServer.stop()
        events.clear()
        service.startDownload("OFFLINE_MODE")
        await { events.isNotEmpty() }
        // With the server down, the first event is a non-fatal AutomaticRetryException at step 0,
        // and nothing else has been recorded yet.
        assertEquals(listOf("error ${AutomaticRetryException::class.java.name}: Retrying error, step 0 fatal=false"), events)

        StandInServer.start(port)
        // idleFor moves the looper's clock forward by 10 seconds, so the delayed retry runs now
        // that the server is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        await { "finished" in events }
        // The event just before "finished" is a "restart", so the retry passed through a restart
        // before it completed.
        assertEquals("restart", events[events.size - 2])
    }

    @Test
    fun tooLittleSpaceGivesTheSpaceError() {
        // Zero free and available blocks leave no room for the download.
        ShadowStatFs.registerStats(cacheFolder(), 100, 0, 0)
        service.startDownload("OFFLINE_MODE")
        await { events.isNotEmpty() }
        // The expected figure is the sum of the sizes of every stub file named by a document url,
        // and the message must quote it exactly.
        val needed = documents.sumOf { File("stubs/server/data/" + it.asJsonObject["url"].asString).length() }
        assertEquals("error ${NotEnoughSpaceException::class.java.name}: Needed $needed bytes fatal=true", events.single())
        assertFalse(service.isDownloading)
    }

    @Test
    fun currentDateAndQuotesComeFromTheServer() {
        // The server's date is in seconds and must be within 5 seconds of the local clock.
        val seconds = Api.getCurrentDate(app).blockingFirst().date
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5)
        val id = Api.sendQuote(mapOf("furniture_id" to 100, "quantity" to 2)).blockingGet()
        // The id the API returns must map to the exact JSON body the server received.
        assertEquals("""{"furniture_id":100,"quantity":2}""", StandInServer.receivedQuotes()[id])
    }

    @Test
    fun aDocumentMissingOnTheServerIsSkippedAndAnObjectRemovedThereIsGoneAfterAnUpdate() {
        // Adds a document whose file is not among the server's data; the download must still
        // finish and store only the listed documents' files.
        StandInServer.putObject("DOCUMENTS", mapOf("id" to 999L, "catalog_id" to 1L, "url" to "files/gone.png",
            "file_type" to "photo", "fileable_type" to "catalog", "fileable_id" to 1L, "category" to "catalog"))
        download()
        assertEquals(1000, progress.last())
        assertEquals(documents.size(), cacheFolder().walk().count { it.isFile })

        // removeObject returns whether the object existed; after the version bump, the forced
        // update must drop furniture 101 from category 13.
        assertTrue(StandInServer.removeObject("FURNITURES", 101))
        StandInServer.bumpVersion()
        download("FORCE_UPDATE")
        val chairs = (DataLayer.AppContext.of(DataLayer.DataLayerType.CATEGORIES) as CategoryCache).findCategoryById(13)!!
        assertEquals(emptyList<Any>(), DataLayers.furnitures().furnituresOfCategory(chairs, false).map { it.id() })
        assertEquals("Oslo", furniture(100).name())
    }

    @Test
    fun aServerErrorIsRetriedButRefusalsAndABadVersionAreFatal() {
        service.logout() // a full download may pause, and so retry
        await { "restart" in events }
        // The next request to the furnitures endpoint fails with 500, yet download() still
        // requires "finished", so this status is retried.
        StandInServer.failNext("api/furnitures", 500)
        download()
        val fatal = listOf(404 to HttpException::class, 401 to UnauthorizedException::class, 403 to ForbiddenException::class)
        for ((status, type) in fatal + (0 to BadVersionException::class)) {
            // Status 0 selects the version case, which sets the server's version value to 7; every
            // other case fails the next version request with that status.
            if (status == 0) StandInServer.setVersionValue("version", 7) else StandInServer.failNext("api/version", status)
            events.clear()
            service.startDownload("FORCE_UPDATE")
            await { events.isNotEmpty() }
            // Moving the clock forward 15 seconds would run any scheduled retry, so exactly one
            // event remaining shows that the error stopped the download.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
            assertEquals(status.toString(), 1, events.size)
            assertTrue(events[0], events[0].startsWith("error ${type.java.name}") && events[0].endsWith("fatal=true"))
            assertFalse(service.isDownloading)
        }
    }
}
