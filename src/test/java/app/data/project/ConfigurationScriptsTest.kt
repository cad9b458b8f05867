package app.data.project

import app.data.project.ConfigurationData.AccessoriesMode
import app.data.project.ConfigurationData.ShadesMode
import app.datalayer.cache.LocalDataLayers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppHost

/**
 * The configuration scripts list every accessory (and shade) combination of a product, in each
 * of their modes, over the catalogue downloaded from the stand-in server: Oslo's arm location
 * takes a cushion or a throw.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ConfigurationScriptsTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    /** The accessories of each configuration that [mode] (and [shades]) generate for Oslo. */
    private fun combinations(mode: AccessoriesMode, shades: ShadesMode = ShadesMode.NONE): List<List<String>> =
        LocalDataLayers.configurationData().createScripts().generateAccessoryConfigurations {
            furnitureId = 100L
            accessoriesMode = mode
            shadesMode = shades
        }.toList().blockingGet().map { configuration ->
            configuration.accessories().values.map { it.name() } + configuration.shades().values.map { it.name() }.sorted()
        }

    @Test
    fun eachModeListsTheProductsAccessoryCombinations(): Unit = with(host) {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }

        // Each configuration keeps the default theme's shades: linen on the seat, walnut on the legs.
        val each = listOf(listOf("Cushion", "Linen grey", "Walnut"), listOf("Throw", "Linen grey", "Walnut"))
        assertEquals(each, combinations(AccessoriesMode.ALL_LOCATIONS))
        assertEquals(each, combinations(AccessoriesMode.COMBINATORICS))
        assertEquals(each, combinations(AccessoriesMode.SIMPLEST))
        // With the shades, each accessory comes with every shade of the zones.
        assertEquals(
            listOf(listOf("Cushion", "Linen grey", "Oak"), listOf("Cushion", "Linen grey", "Walnut"),
                listOf("Throw", "Linen grey", "Oak"), listOf("Throw", "Linen grey", "Walnut")),
            combinations(AccessoriesMode.ALL_LOCATIONS, ShadesMode.SIMPLEST))
    }
}
