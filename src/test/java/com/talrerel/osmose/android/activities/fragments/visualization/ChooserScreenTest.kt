package com.talrerel.osmose.android.activities.fragments.visualization

import android.widget.EditText
import android.widget.TextView
import app.configuration.chooser.ConfiguratorControllerImpl
import app.visualization.Engine3d
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppHost

/**
 * The part chooser on the configurator's screen, opened by a tap on a point of configuration of
 * Lund (an armchair on Oslo's structure: an arm location L1 that takes accessories, the shaded
 * zones Seat and Legs): its items tapped are applied and priced, tapped again taken off. Its search
 * panel: the Legs zone offers Oak (tags Wood and Light, of the category Tone) and Walnut (Wood and Dark).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ChooserScreenTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    /** Closes the chooser and the configurator, each with back, so that the next test opens them afresh. */
    @After
    fun stopServer() {
        repeat(3) { if (host.configuratorShown()) host.run { activity.onBackPressed(); await { true } } }
        host.await { !host.configuratorShown() }
        host.tearDown()
    }

    /** Lund in the configurator with its assembly (accessories) and dressing (shades, themes). */
    private fun AppHost.displayDressedLundIn3d() = displayLundIn3d(
        "dressing_id" to 30L, "assembly_id" to 600L, "default_theme_id" to 60L, "display_themes" to true
    )

    private fun AppHost.price() = activity.findViewById<TextView>(R.id.fragment_visualization_top_price).text.toString()

    /** Taps the chooser's button of [name] (its text: the name, then the price). */
    private fun AppHost.tapItem(name: String) = tap(texts().first { it.startsWith("$name\n") })

    private fun lund() = ConfiguratorControllerImpl.instance.session.projectState.project.allConfigurations().single()

    @Test
    fun theArmsPointOpensItsAccessoriesWhoseTapAddsAndRemovesOne(): Unit = with(host) {
        displayDressedLundIn3d()
        val before = price()
        Engine3d.tapPointOfConfiguration(ConfigPointMode.POI_CLASSIC, listOf("L1"))
        await { "Left arm" in texts() && texts().any { it.startsWith("Throw\n") } }

        tapItem("Cushion")
        await { price() != before }
        assertEquals("€1,329.00", price())
        assertEquals(mapOf("L1" to "Cushion"), Engine3d.objects.getValue(lund().instanceId()).accessories)

        tapItem("Cushion")
        await { price() == before }
        await { Engine3d.objects.getValue(lund().instanceId()).accessories.isEmpty() }

        // Its close button closes it.
        tap(R.id.fragment_part_chooser_close_button)
        await { "Left arm" !in texts() }
    }

    @Test
    fun theShadePointOpensOneTabPerZoneWhoseShadeIsAppliedTurnedAndRemoved(): Unit = with(host) {
        displayDressedLundIn3d()
        val before = price()
        Engine3d.tapPointOfConfiguration(ConfigPointMode.SHADE, emptyList())
        await { "Seat" in texts() && "Legs" in texts() }
        tap("Legs")
        await { texts().any { it.startsWith("Walnut\n") } && texts().any { it.startsWith("Oak\n") } }

        tapItem("Walnut")
        await { price() != before }
        assertEquals("€1,330.00", price())
        assertEquals(mapOf("legs" to "Walnut"), Engine3d.objects.getValue(lund().instanceId()).shades)

        // The legs turn by their zone's step, 45°.
        tap(app.getString(R.string.part_chooser_rotate_plus))
        assertEquals(45f, lund().shadeOnParentAndZone(-1L, 41L)!!.rotationOffset)
        assertEquals(mapOf("legs" to 45f), Engine3d.objects.getValue(lund().instanceId()).rotations)

        tapItem("Walnut")
        await { price() == before }
        assertEquals(emptyMap<String, String>(), Engine3d.objects.getValue(lund().instanceId()).shades)
    }

    @Test
    fun aTagPickedListsTheShadesHavingItAndASearchFindingNothingNone(): Unit = with(host) {
        displayDressedLundIn3d()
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
