/*
 * Drives the app's start through AppHost as a user would, checking what the screen shows at each
 * stage. The host's idle hook runs after each round of work and adds every visible text to seen
 * and each new value of the download bar to progress, so assertions can cover screens that have
 * already gone. launchAfresh empties both records before each launch, so they only describe that
 * launch. The tests share two steps, pickShowroom and awaitHomePage, and cover a first start, a
 * start with the catalogue already stored, and a failed download followed by Retry.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.widget.ProgressBar
import android.widget.TextView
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StandInServer
import start.AppHost

/**
 * The app's start as a user sees it, against the stand-in server: the launcher activity, its
 * catalogue access list and download, then the catalogue screen's home page. As Android would,
 * the test's AppHost hands CacheService to bindService and builds each activity the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class SplashScreenActivityTest {

    /** Every text seen on the screen since the launch. */
    private val seen = LinkedHashSet<String>()
    /** The download progress values seen, in order. */
    private val progress = ArrayList<Int>()
    /**
     * A value is added only while the bar is shown and only when it differs from the last one
     * kept, so reads of 40, 40, 55 are stored as 40, 55 and the size check below counts distinct
     * steps.
     */
    private val host = AppHost {
        seen += texts()
        val bar = activity.findViewById<ProgressBar?>(R.id.splashscreen_download_progress)
        if (bar != null && bar.isShown && progress.lastOrNull() != bar.progress) progress += bar.progress
    }

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    private fun launchAfresh() {
        seen.clear()
        progress.clear()
        host.launch()
    }

    private fun awaitHomePage(): Unit = with(host) {
        await { activity is CatalogActivity && "Corner sofas" in texts() }
        assertTrue(texts().containsAll(listOf("Sofas", "Two to four seats", "Chairs", "Corner sofas")))
    }

    private fun pickShowroom(): Unit = with(host) {
        launchAfresh()
        await { "Showroom" in texts() }
        assertTrue(texts().containsAll(listOf("Choose your catalogue", "Showroom", "Garden centre")))
        tap("Showroom")
    }

    @Test
    fun firstStartOffersTheAccessesThenDownloadsWithProgressAndOpensTheHomePage(): Unit = with(host) {
        pickShowroom()
        awaitHomePage()
        // At least three distinct values, ending higher than they began, show that the bar moved
        // during the download rather than jumping straight to its end.
        assertTrue("progress: $progress", progress.size > 2 && progress.last() > progress.first())
        // Equal to its sorted copy means that the bar never went backwards.
        assertEquals(progress.sorted(), progress)
        assertTrue("Synchronization" in seen)
    }

    @Test
    fun startWithTheCatalogueStoredOpensTheHomePageAtOnce(): Unit = with(host) {
        pickShowroom()
        awaitHomePage()
        launchAfresh()
        awaitHomePage()
        // The records were emptied by launchAfresh, so this proves the second launch never showed
        // the access list and never showed the bar.
        assertFalse("Choose your catalogue" in seen)
        assertEquals(emptyList<Int>(), progress)
    }

    @Test
    fun downloadErrorShowsItsMessageAndRetryTriesAgain(): Unit = with(host) {
        launchAfresh()
        await { "Showroom" in texts() }
        // The port is kept so that the server can come back at the address the app was given as
        // API_BASE_URL in setUp.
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
