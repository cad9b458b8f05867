package com.talrerel.osmose.android.activities.fragments.catalog

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import api.connexion.APIConnexion
import app.configurator.enummaps.AppInitializer
import app.cache.StorageDatabase
import app.download.DownloadCache
import cache.download.CacheDownloader
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.services.CacheService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * A home shortcut's tap opens the panel of its category, which lists the products of the
 * category (or, as for Chairs, of its sub-categories that hold some) with their photos, names and
 * prices. The catalogue is downloaded from the stand-in server as a
 * first start does (the host is played as in SplashScreenActivityTest). A product's tap there
 * shows its datasheet: photo, name, price, collection and description; its Favourite button
 * stores the bookmark, and a second tap removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class CatalogPanelTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun startHost() {
        LocalSettings.init(app)
        APIConnexion.init(app)
        AppInitializer(app)
        DownloadCache.clearDirectories()
        CacheDownloader.removeData(null) { throw it }
        // The local database of an earlier test is gone with its files: a new one for this test.
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        StandInServer.start(0)
        LocalSettings.putValue(app, "API_BASE_URL", StandInServer.baseUrl)
        val service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.onBind(Intent()))
    }

    @After
    fun stopServer() = StandInServer.stop()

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

    /** Lets the app work until [done] holds, building the activities it starts. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out on ${activity.javaClass.simpleName}: ${texts()}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let(::start)
        }
    }

    @Test
    fun aShortcutOpensItsCategoryPanelWithTheProducts() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        await { "Showroom" in texts() }
        tap("Showroom")
        await { activity is CatalogActivity && "Corner sofas" in texts() }
        assertTrue("Bergen" !in texts())

        tap("Chairs")
        await { "Bergen" in texts() }
        val panel = activity.findViewById<View>(R.id.fragment_home_primary_container)
        assertTrue(panel.isShown)
        // Bergen (in Armchairs, below Chairs) has a structure of 390 in the catalog's currency, the
        // euro, with a coefficient of 1.
        assertTrue(texts().toString(), "€390.00" in texts())
        val photo = activity.findViewById<ImageView>(R.id.item_category_child_photo)
        assertNotNull(photo.drawable)
    }

    @Test
    fun aProductsTapShowsItsDatasheetAndItsFavouriteButtonStoresTheBookmark() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { "Armchair with a moulded shell" in texts() }
        val shown = texts()
        // Bergen's structure costs 390 in the catalog's currency, the euro, with a coefficient of 1.
        assertTrue(shown.toString(), shown.containsAll(listOf("Bergen", "€390.00", "Collection : Nordic", "Solid oak frames")))
        val photo = activity.findViewById<ImageView>(R.id.fragment_description_photo)
        assertTrue(photo.isShown && photo.drawable != null)

        tap(app.getString(R.string.favorite))
        await { DataManager.bookmarks().isInBookmarks(101) }
        tap(app.getString(R.string.favorite))
        await { !DataManager.bookmarks().isInBookmarks(101) }
        assertEquals(emptyList<Long>(), DataManager.bookmarks().furnitureIds().blockingGet())
    }

    @Test
    fun theDatasheetsAddToCartButtonPutsTheProductInTheCart() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.add_to_cart) in texts() }
        tap(app.getString(R.string.add_to_cart))
        // Bergen is furniture 101: one of it goes into the cart.
        await { DataManager.cart().items().blockingFirst().isNotEmpty() }
        val items = DataManager.cart().items().blockingFirst()
        assertEquals(listOf(101L to 1), items.map { it.furnitureId to it.quantity })
    }
}
