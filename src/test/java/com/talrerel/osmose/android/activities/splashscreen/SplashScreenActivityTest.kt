package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import api.connexion.APIConnexion
import app.configurator.enummaps.AppInitializer
import app.download.DownloadCache
import cache.download.CacheDownloader
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.services.CacheService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer

/**
 * The app's start as a user sees it, against the stand-in server: the launcher activity, its
 * catalogue access list and download, then the catalogue screen's home page. As Android would,
 * the test hands CacheService to bindService and builds each activity the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class SplashScreenActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    /** Every text seen on the screen since the launch. */
    private val seen = LinkedHashSet<String>()
    /** The download progress values seen, in order. */
    private val progress = ArrayList<Int>()

    @Before
    fun startHost() {
        // The application makes these once a process; Robolectric keeps them between tests, each with its own application.
        LocalSettings.init(app)
        APIConnexion.init(app)
        AppInitializer(app)
        DownloadCache.clearDirectories()
        CacheDownloader.removeData(null) { throw it }
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        StandInServer.start(0)
        LocalSettings.putValue(app, "API_BASE_URL", StandInServer.baseUrl)
        val service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.onBind(Intent()))
    }

    @After
    fun stopServer() = StandInServer.stop()

    private fun launch() {
        seen.clear()
        progress.clear()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun views(view: View = activity.window.decorView): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun texts() = views().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    private fun tap(text: String) {
        var view: View = views().first { it is TextView && it.isShown && it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** Lets the app work (without moving the looper's clock) until [done] holds, building the activities it starts. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let(::start)
            seen += texts()
            val bar = activity.findViewById<ProgressBar?>(R.id.splashscreen_download_progress)
            if (bar != null && bar.isShown && progress.lastOrNull() != bar.progress) progress += bar.progress
            if (done()) return
            check(System.currentTimeMillis() < end) { "Timed out on ${activity.javaClass.simpleName}: ${texts()}" }
            Thread.sleep(10)
        }
    }

    private fun awaitHomePage() {
        await { activity is CatalogActivity && "Corner sofas" in texts() }
        assertTrue(texts().containsAll(listOf("Sofas", "Two to four seats", "Chairs", "Corner sofas")))
    }

    private fun pickShowroom() {
        launch()
        await { "Showroom" in texts() }
        assertTrue(texts().containsAll(listOf("Choose your catalogue", "Showroom", "Garden centre")))
        tap("Showroom")
    }

    @Test
    fun firstStartOffersTheAccessesThenDownloadsWithProgressAndOpensTheHomePage() {
        pickShowroom()
        awaitHomePage()
        assertTrue("progress: $progress", progress.size > 2 && progress.last() > progress.first())
        assertEquals(progress.sorted(), progress)
        assertTrue("Synchronization" in seen)
    }

    @Test
    fun startWithTheCatalogueStoredOpensTheHomePageAtOnce() {
        pickShowroom()
        awaitHomePage()
        launch()
        awaitHomePage()
        assertFalse("Choose your catalogue" in seen)
        assertEquals(emptyList<Int>(), progress)
    }

    @Test
    fun downloadErrorShowsItsMessageAndRetryTriesAgain() {
        launch()
        await { "Showroom" in texts() }
        val port = StandInServer.port
        StandInServer.stop()
        tap("Showroom")
        await { "Retry" in texts() }
        val error = activity.findViewById<TextView>(R.id.splashscreen_error)
        assertTrue(error.text.toString(), error.isShown && error.text.startsWith("Download interrupted: new try in"))

        StandInServer.start(port)
        tap("Retry")
        awaitHomePage()
    }
}
