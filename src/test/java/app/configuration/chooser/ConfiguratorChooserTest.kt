package app.configuration.chooser

import app.configuration.chooser.ConfiguratorChooser.ChooserPreload.PartChooserMode
import app.configuration.chooser.ConfiguratorChooser.PartLoadingInfo
import app.configurator.toolbox.target.ConfigurationToolboxTarget
import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector.ConfigPointMode
import app.configurator.launch.ConfiguratorLauncher
import app.configurator.launch.SubscriptionHelper
import app.project.state.ProjectState
import app.visualization.Engine3d
import io.reactivex.rxjava3.functions.Consumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppHost

/**
 * The part chooser's preload, as the configurator asks it when the user taps a point of
 * configuration of the product shown or its themes button: a product on Oslo's structure has an
 * arm location (3D key L1) that takes accessories, and shaded zones.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ConfiguratorChooserTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    /** Closes the configurator, when a test left it open, so that the next test opens it afresh. */
    @After
    fun stopServer() {
        if (host.configuratorShown()) {
            host.activity.onBackPressed()
            host.await { !host.configuratorShown() }
        }
        host.tearDown()
    }

    /** Lund in the configurator with its assembly (accessories) and dressing (shades, themes). */
    private fun AppHost.displayDressedLundIn3d() = displayLundIn3d(
        "dressing_id" to 30L, "assembly_id" to 600L, "default_theme_id" to 60L, "display_themes" to true
    )

    /** The point the 3D view reports when the user taps the structure: on [targets], in [mode]. */
    private fun structurePoint(configurationInstanceId: Long, targets: List<String>, mode: ConfigPointMode) =
        POISelector.ConfigPointData(targets, targets.map { "Left arm" }, "Lund", -1L, configurationInstanceId,
            Vector2(), false, Vector3(), Quaternion(), mode)

    @Test
    fun aPointOrTheThemesButtonOpensTheChooserInTheModeThePreloadPicks(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val oslo = controller.session.projectState.project.allConfigurations().single()
        val armPoint = structurePoint(oslo.instanceId(), listOf("L1"), ConfigPointMode.POI_CLASSIC)

        // The arm's point: its location takes accessories and lets their shades be chosen.
        val both = controller.helper.chooserPreload(
            ConfigurationToolboxTarget.fromConfigPoint(armPoint, ConfigToolboxTargetType.TARGET_CONFIG_POINT, false), oslo)
        assertEquals(PartChooserMode.BOTH, both.chooserMode)
        assertEquals(PartLoadingInfo.Target.STRUCTURE, both.partLoadingInfo.target)
        assertEquals(listOf(oslo.instanceId()), both.partLoadingInfo.configurationInstanceIds)
        assertEquals(listOf("L1"), both.partLoadingInfo.targetFilteredLocationsForCompatibility())

        // The accessories button on the same point leaves the shades out.
        val accessories = controller.helper.chooserPreload(
            ConfigurationToolboxTarget.fromConfigPoint(armPoint, ConfigToolboxTargetType.TARGET_CONFIG_POINT_ACCESSORIES, false), oslo)
        assertEquals(PartChooserMode.ACCESSORIES, accessories.chooserMode)

        // A shade point of the structure, without locations, opens the structure's shades.
        val shadePoint = structurePoint(oslo.instanceId(), emptyList(), ConfigPointMode.SHADE)
        val shades = controller.helper.chooserPreload(
            ConfigurationToolboxTarget.fromConfigPoint(shadePoint, ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES, false), oslo)
        assertEquals(PartChooserMode.STRUCTURE_SHADES, shades.chooserMode)

        // The themes button: every configuration shown.
        val themes = controller.helper.chooserConfigurationForTheme()
        assertEquals(PartChooserMode.THEMES, themes.chooserMode)
        assertEquals(listOf(oslo.instanceId()), themes.partLoadingInfo.configurationInstanceIds)
    }

    /** The items of [results], by section, as their names ("none" for the empty item). */
    private fun namesOf(results: ConfiguratorChooser.ChooserResults): List<List<String>> =
        results.sectionData.map { section -> section.items.sorted().map { it.name() ?: "none" } }

    @Test
    fun eachChooserListsOneSectionPerLocationOrZoneWithItsItems(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val helper = controller.helper
        val lund = controller.session.projectState.project.allConfigurations().single()
        val armPoint = ConfigurationToolboxTarget.fromConfigPoint(
            structurePoint(lund.instanceId(), listOf("L1"), ConfigPointMode.POI_CLASSIC), ConfigToolboxTargetType.TARGET_CONFIG_POINT, false)
        val info = helper.chooserPreload(armPoint, lund).partLoadingInfo

        // The accessories of the arm location.
        val accessories = helper.configurationForAccessories(info, lund).blockingGet()!!
        assertEquals(listOf("Left arm"), accessories.sections.map { it.locationName })
        assertEquals(listOf(listOf("Cushion", "Throw")), namesOf(helper.itemsAsAccessories(accessories, lund).blockingGet()))

        // The shades of the structure's zones, each zone listing the shades its dressing gives it.
        val shades = helper.configurationForShades(info, lund).blockingGet()!!
        assertEquals(listOf("Seat", "Legs"), shades.sections.map { it.locationName })
        assertEquals(listOf(listOf("Linen grey"), listOf("Oak", "Walnut")),
            namesOf(helper.itemsAsShades(shades, lund, null, false).blockingGet()))

        // The themes of the dressing, titled as themes; without the catalogue's flag, every theme shows.
        val themesInfo = helper.chooserConfigurationForTheme().partLoadingInfo
        val themes = helper.configurationForThemes(themesInfo).blockingGet()!!
        assertEquals(app.getString(R.string.text_part_chooser_theme_title), themes.title)
        assertEquals(listOf(listOf("Light", "Warm")), namesOf(helper.itemsAsTheme(themes).blockingGet()))
    }

    @Test
    fun choosingAnItemAppliesItToTheProductAndTheScene(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val helper = controller.helper
        val lund = controller.session.projectState.project.allConfigurations().single()
        val armPoint = ConfigurationToolboxTarget.fromConfigPoint(
            structurePoint(lund.instanceId(), listOf("L1"), ConfigPointMode.POI_CLASSIC), ConfigToolboxTargetType.TARGET_CONFIG_POINT, false)
        val info = helper.chooserPreload(armPoint, lund).partLoadingInfo
        val price = { activity.findViewById<android.widget.TextView>(R.id.fragment_visualization_top_price).text.toString() }
        val before = price()

        // Walnut (40) on the legs.
        val shades = helper.configurationForShades(info, lund).blockingGet()!!
        val walnut = helper.itemsAsShades(shades, lund, null, false).blockingGet()
            .sectionData.flatMap { it.items }.single { it.name() == "Walnut" }
        helper.loadItem(walnut, shades.sections, lund)
        assertEquals(mapOf("legs" to "Walnut"), Engine3d.objects.getValue(lund.instanceId()).shades)
        assertEquals(listOf(walnut), helper.selectedShades(shades, lund, helper.itemsAsShades(shades, lund, null, false).blockingGet().sectionData))
        // The legs turn by their zone's step, 45°: twice forward, once back.
        val legs = helper.itemsAsShades(shades, lund, null, false).blockingGet().sectionData.single { it.section?.locationName == "Legs" }
        helper.rotateShade(legs, lund.instanceId(), false, null)
        helper.rotateShade(legs, lund.instanceId(), false, null)
        helper.rotateShade(legs, lund.instanceId(), true, null)
        assertEquals(45f, lund.shadeOnParentAndZone(-1L, 41L)!!.rotationOffset)

        // The cushion (39) on the arm: the top bar's price takes both.
        val accessories = helper.configurationForAccessories(info, lund).blockingGet()!!
        val cushion = helper.itemsAsAccessories(accessories, lund).blockingGet()
            .sectionData.flatMap { it.items }.single { it.name() == "Cushion" }
        helper.loadItem(cushion, accessories.sections, lund)
        assertEquals(mapOf("L1" to "Cushion"), Engine3d.objects.getValue(lund.instanceId()).accessories)
        await { price() != before }
        assertEquals(lund.prices().totalAsString(), price())
        assertEquals(1369.0, lund.prices().total()!!.toDouble(), 0.001)

        // Chosen again, the cushion leaves the product and the scene.
        helper.unloadItem(cushion)
        await { Engine3d.objects.getValue(lund.instanceId()).accessories.isEmpty() }
        assertEquals(1330.0, lund.prices().total()!!.toDouble(), 0.001)

        // The Light theme puts its shades on the zones it links: linen on the seat, oak on the legs.
        val themes = helper.configurationForThemes(helper.chooserConfigurationForTheme().partLoadingInfo).blockingGet()!!
        val light = helper.itemsAsTheme(themes).blockingGet().sectionData.flatMap { it.items }.single { it.name() == "Light" }
        helper.loadItem(light, themes.sections, lund)
        assertEquals(mapOf("seat" to "Linen grey", "legs" to "Oak"), Engine3d.objects.getValue(lund.instanceId()).shades)
        assertEquals(listOf(light), helper.selectedThemes())
    }

    @Test
    fun aShadeAppliedEverywhereGoesOnThatZoneOfEveryProduct(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val helper = controller.helper
        // Oslo, on the same structure, joins Lund as the catalogue panel adds it.
        ConfiguratorLauncher.displayDefaultConfiguration(SubscriptionHelper(), 100L, null,
            ProjectState.LoadMode.ADD_CONFIGURATIONS, Consumer { throw it })
        await { controller.session.projectState.project.allConfigurations().size == 2 }
        val (lund, oslo) = controller.session.projectState.project.allConfigurations()
        val shadePoint = ConfigurationToolboxTarget.fromConfigPoint(
            structurePoint(lund.instanceId(), emptyList(), ConfigPointMode.SHADE), ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES, false)
        val shades = helper.configurationForShades(helper.chooserPreload(shadePoint, lund).partLoadingInfo, lund).blockingGet()!!
        val oak = helper.itemsAsShades(shades, lund, null, false).blockingGet()
            .sectionData.flatMap { it.items }.single { it.name() == "Oak" }

        helper.loadItem(oak, shades.sections, lund, true)
        assertEquals("Oak", Engine3d.objects.getValue(lund.instanceId()).shades["legs"])
        assertEquals("Oak", Engine3d.objects.getValue(oslo.instanceId()).shades["legs"])
        assertEquals(listOf("Oak"), oslo.shades().values.map { it.name() })
    }

    @Test
    fun aTagSearchListsTheShadesHavingTheTagAndAnEmptyOneNone(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val helper = controller.helper
        val lund = controller.session.projectState.project.allConfigurations().single()
        val shadePoint = ConfigurationToolboxTarget.fromConfigPoint(
            structurePoint(lund.instanceId(), emptyList(), ConfigPointMode.SHADE), ConfigToolboxTargetType.TARGET_CONFIG_POINT_SHADES, false)
        val info = helper.chooserPreload(shadePoint, lund).partLoadingInfo
        val shades = helper.configurationForShades(info, lund).blockingGet()!!

        // Tag 5 is Oak's and Walnut's: "Search (2)".
        helper.updateSearchState(info, mapOf(0L to listOf(5L)), null, null, null)
        assertEquals(2L, helper.itemCountAsShades(shades, lund).blockingGet())
        assertEquals(listOf("Oak", "Walnut"), namesOf(helper.itemsAsShades(shades, lund, null, true).blockingGet()).flatten())

        // A tag no shade has: nothing.
        helper.updateSearchState(info, mapOf(0L to listOf(99L)), null, null, null)
        assertEquals(0L, helper.itemCountAsShades(shades, lund).blockingGet())
        assertEquals(emptyList<String>(), namesOf(helper.itemsAsShades(shades, lund, null, true).blockingGet()).flatten())
    }

    @Test
    fun theTargetsTabListsTheConfigurationsTargets(): Unit = with(host) {
        displayDressedLundIn3d()
        val controller = ConfiguratorControllerImpl.instance
        val lund = controller.session.projectState.project.allConfigurations().single()
        val targets = controller.helper.configurableTargets(lund.instanceId(), ConfigToolboxTargetType.TARGET_IN_APP_CONFIG).blockingGet()
        assertEquals(setOf("Left arm", "Seat", "Legs"), targets.map { it.name() }.toSet())
        // On screen: the Options button opens the chooser on its targets tab, one button each.
        tap(app.getString(R.string.configurator_button_poic))
        await { listOf("Left arm", "Seat", "Legs").all { it in texts() } }
        tap("Legs")
        assertEquals("Legs", controller.targets.selected?.name())
        // Back closes the configuration toolbox (the next one, the configurator).
        activity.onBackPressed()
    }

    @Test
    fun theThemesButtonOpensTheChooserWhoseTappedThemeIsAppliedAndPriced(): Unit = with(host) {
        displayDressedLundIn3d()
        val lund = ConfiguratorControllerImpl.instance.session.projectState.project.allConfigurations().single()
        val price = { activity.findViewById<android.widget.TextView>(R.id.fragment_visualization_top_price).text.toString() }
        val before = price()
        tap(app.getString(R.string.configurator_button_themes))
        // The chooser lists the dressing's themes; the Light one puts linen (25) on the seat.
        await { "Warm" in texts() && "Light" in texts() }
        tap("Light")
        await { price() != before }
        assertEquals(mapOf("seat" to "Linen grey", "legs" to "Oak"), Engine3d.objects.getValue(lund.instanceId()).shades)
        assertEquals(lund.prices().totalAsString(), price())
    }
}
