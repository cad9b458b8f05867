package app.sender

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.widget.TextView
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.burov.R
import database.Caches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import start.AppHost

/**
 * The report of the documents that a first download could not fetch, made at the end of the splash
 * screen's download, the app's debug flags read from its resources at its start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class DebugReportManagerTest {

    private val host = AppHost()
    private val report = DebugReportManager.debugReportFile()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    /** Starts the application again as Android would, its resources setting [flags] to true. */
    private fun startApplication(vararg flags: Int) {
        val app = host.app
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getBoolean(id: Int) = id in flags || app.resources.getBoolean(id)
        }
        val application = TalrerelApplication()
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }
            .invoke(application, object : ContextWrapper(app) {
                override fun getResources() = resources
            })
        application.onCreate()
    }

    /** Downloads the showroom's catalogue from the splash screen, its files [failing] once each. */
    private fun download(vararg failing: String) = with(host) {
        failing.forEach { StandInServer.failNext("files/$it", 404) }
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
    }

    /** Lets the app work until the report starts the splash screen over, which is then left unbuilt. */
    private fun awaitSplashRestart() {
        val started = shadowOf(host.app)
        val end = System.currentTimeMillis() + 30_000
        while (started.peekNextStartedActivity()?.component?.className != SplashScreenActivity::class.java.name) {
            check(System.currentTimeMillis() < end) { "No restart: ${host.texts()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        started.clearNextStartedActivities()
        // The restart empties the caches in the background: the next test starts once they are empty.
        val db = (Caches.FurnitureCache.manager().database as SQLiteOpenHelper).readableDatabase
        while (DatabaseUtils.queryNumEntries(db, "refresh_dates") > 0) {
            check(System.currentTimeMillis() < end) { "The caches were not emptied" }
            Thread.sleep(10)
        }
    }

    @Test
    fun inDebugModeTheDocumentsThatFailAgainAreReported() {
        // oak.png (document 905) fails again, walnut.png (906) is served the second time.
        startApplication(R.bool.enable_debug_mode, R.bool.enable_data_validation)
        download("oak.png", "oak.png", "walnut.png")
        awaitSplashRestart()
        val text = report.readText()
        assertTrue(text, "Erreur sur le fichier 905 du coloris 200 (page : shades/200)" in text)
        assertFalse(text, "906" in text)
        assertEquals(true, DebugReportManager.lastReportStatus)
    }

    @Test
    fun inDebugModeADownloadWithoutFailureRemovesTheEarlierReport() {
        report.parentFile!!.mkdirs()
        report.writeText("earlier")
        startApplication(R.bool.enable_debug_mode, R.bool.enable_data_validation)
        download()
        awaitSplashRestart()
        assertFalse(report.exists())
    }

    @Test
    fun outsideDebugModeTheErrorListsTheFailedDocuments() = with(host) {
        startApplication(R.bool.enable_data_validation)
        download("oak.png")
        await { "Retry" in texts() }
        val db = (Caches.FurnitureCache.manager().database as SQLiteOpenHelper).readableDatabase
        val oak = DatabaseUtils.longForQuery(db, "SELECT _id FROM documents WHERE server_id = 905", null)
        assertEquals("Failed to download some documents\n$oak", activity.findViewById<TextView>(R.id.splashscreen_error).text.toString())
    }
}
