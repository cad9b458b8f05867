package com.talrerel.osmose.android.activities.fragments.visualization

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.configuration.chooser.ConfiguratorControllerImpl
import com.talrerel.osmose.android.burov.R
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StandInServer
import start.AppHost

/**
 * The part chooser's search panel, from the configurator: Oslo's Legs zone offers Oak (tags Wood
 * and Light, of the category Tone) and Walnut (Wood and Dark).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ChooserSearchTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    /** Closes the configurator (the chooser, then the screen), so that the next test opens it afresh. */
    @After
    fun stopServer() {
        repeat(2) {
            if (host.configuratorShown()) {
                host.activity.onBackPressed()
                host.await { true }
            }
        }
        host.tearDown()
    }

    private fun AppHost.configuratorShown() = (runCatching { activity }.getOrNull() as? FragmentActivity)
        ?.supportFragmentManager?.findFragmentByTag("VisualizationMainFragment") != null

    @Test
    fun aTagPickedListsTheShadesHavingItAndASearchFindingNothingNone(): Unit = with(host) {
        StandInServer.putObject("FURNITURES", mapOf("id" to 105L, "name" to "Lund", "reference" to "LU-1", "catalog_id" to 1L,
            "category_id" to 13L, "structure_id" to 300L, "dressing_id" to 30L, "assembly_id" to 600L, "default_theme_id" to 60L,
            "display_themes" to true, "is_displayable" to true, "position" to 3L))
        launch()
        for (text in listOf("Showroom", "Chairs", "Lund", app.getString(R.string.display_in_3d))) {
            await { text in texts() }
            tap(text)
        }
        await { ConfiguratorControllerImpl.instance.isLoaded }
        // Options, then the Legs zone: its shades.
        tap(app.getString(R.string.configurator_button_poic))
        await { "Legs" in texts() }
        tap("Legs")
        val shades = { texts().map { it.substringBefore('\n') }.filter { it == "Oak" || it == "Walnut" } }
        await { shades() == listOf("Oak", "Walnut") }
        val apply = { activity.findViewById<TextView>(R.id.fragment_part_chooser_search_apply).text.toString() }

        // The search panel offers the tags of the zone's shades; Dark is Walnut's: "Search (1)".
        tap(R.id.fragment_part_chooser_search_button)
        await { "Dark" in texts() && "Wood" in texts() }
        tap("Dark")
        await { apply() == "Search (1)" }
        tap("Search (1)")
        await { shades() == listOf("Walnut") }

        // A text no shade has: "Search (0)", and no shade listed.
        tap(R.id.fragment_part_chooser_search_button)
        await { "Name or reference:" in texts() }
        activity.findViewById<EditText>(R.id.item_search_string_field).setText("zzz")
        await { apply() == "Search (0)" }
        tap("Search (0)")
        await { shades().isEmpty() && "Legs" in texts() }
    }
}
