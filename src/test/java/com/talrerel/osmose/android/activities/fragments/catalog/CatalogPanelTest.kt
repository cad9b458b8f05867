package com.talrerel.osmose.android.activities.fragments.catalog

import android.view.View
import android.widget.ImageView
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.data.DataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import start.AppHost

/**
 * A home shortcut's tap opens the panel of its category, which lists the products of the
 * category (or, as for Chairs, of its sub-categories that hold some) with their photos, names and
 * prices. The catalogue is downloaded from the stand-in server as a
 * first start does (the host is played by AppHost). A product's tap there
 * shows its datasheet: photo, name, price, collection and description; its Favourite button
 * stores the bookmark, and a second tap removes it, through the product controller, whose
 * analytics events go to the log.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class CatalogPanelTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    @Test
    fun aShortcutOpensItsCategoryPanelWithTheProducts(): Unit = with(host) {
        launch()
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
    fun aProductsTapShowsItsDatasheetAndItsFavouriteButtonStoresTheBookmark(): Unit = with(host) {
        launch()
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

        val analytics = { ShadowLog.getLogsForTag("Analytics").map { it.msg } }
        tap(app.getString(R.string.favorite))
        await { DataManager.bookmarks().isInBookmarks(101) && analytics().any { "product / bookmark_added {product_id=101" in it } }
        tap(app.getString(R.string.favorite))
        await { !DataManager.bookmarks().isInBookmarks(101) && analytics().any { "product / bookmark_removed {product_id=101" in it } }
        assertEquals(emptyList<Long>(), DataManager.bookmarks().furnitureIds().blockingGet())
    }

    @Test
    fun theDatasheetsAddToCartButtonPutsTheProductInTheCart(): Unit = with(host) {
        launch()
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
