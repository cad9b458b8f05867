package com.talrerel.osmose.android.activities.fragments.visualization

import android.widget.TextView
import app.visualization.Engine3d
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.burov.R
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
 * "Display in 3D" on a product's datasheet opens the configurator over the catalogue, with the
 * product's name and price in its top bar and the buttons the catalogue's flags allow; its next
 * product is the following one of the category; back returns to the catalogue. A product whose
 * structure has no 3D model shows the no-model error instead. The catalogue is downloaded from
 * the stand-in server, as a first start does (the host is played by AppHost).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ConfiguratorTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    /** Opens the datasheet of [product], in Chairs, and taps its "Display in 3D". */
    private fun AppHost.displayIn3d(product: String) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { product in texts() }
        tap(product)
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
    }

    /** The text of the configurator's top bar view [id]. */
    private fun AppHost.topBar(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun displayIn3dOpensTheConfiguratorWithTheProductItsPriceAndButtons(): Unit = with(host) {
        // A second armchair, on Bergen's structure, follows Bergen in Armchairs.
        StandInServer.putObject("FURNITURES", mapOf("id" to 103L, "name" to "Tromso", "reference" to "TR-1", "catalog_id" to 1L,
            "category_id" to 13L, "structure_id" to 301L, "is_displayable" to true, "position" to 2L))
        displayIn3d("Bergen")
        await { configuratorShown() && topBar(R.id.fragment_visualization_top_title) == "Bergen" }
        // Bergen's structure costs 390 in the catalog's currency, the euro, with a coefficient of 1.
        assertEquals("€390.00", topBar(R.id.fragment_visualization_top_price))
        // The renderer shows Bergen's model.
        assertEquals(listOf("Bergen"), Engine3d.objects.values.map { it.name })
        assertTrue(activity is CatalogActivity)
        // Navigation is on and the cart and the photo are offered in the bar.
        val shown = texts()
        assertTrue(shown.toString(), shown.containsAll(listOf(
            app.getString(R.string.configurator_button_next_product), app.getString(R.string.configurator_button_previous_product),
            app.getString(R.string.configurator_button_add_to_cart), app.getString(R.string.indicated_price))))
        assertTrue(app.getString(R.string.configurator_button_screenshot) in shown)

        tap(app.getString(R.string.configurator_button_next_product))
        await { topBar(R.id.fragment_visualization_top_title) == "Tromso" }
        assertEquals(listOf("Tromso"), Engine3d.objects.values.map { it.name })

        activity.onBackPressed()
        await { !configuratorShown() }
        assertTrue(app.getString(R.string.display_in_3d) in texts())
    }

    @Test
    fun aProductWithoutAModelShowsTheNoModelError(): Unit = with(host) {
        // An armchair on the structure of Nice, which has no 3D model.
        StandInServer.putObject("FURNITURES", mapOf("id" to 104L, "name" to "Alta", "reference" to "AL-1", "catalog_id" to 1L,
            "category_id" to 13L, "structure_id" to 302L, "is_displayable" to true, "position" to 3L))
        displayIn3d("Alta")
        await { app.getString(R.string.text_error_no_model) in texts() }
        assertFalse(configuratorShown())
    }
}
