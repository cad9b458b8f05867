/*
 * Robolectric tests that drive the configurator's toolboxes and top-bar buttons by tapping views,
 * on a landscape 1024×640 dp screen. Most tests start with openBergen, which walks the catalogue
 * screens by tapping a text and awaiting the next one. They then check results in three places:
 * the views found by their text, the controller's ui and selection state, and the Engine3d scene.
 * The host is set up before each test and destroyed and torn down after it. ui comes from the
 * controller singleton, so state kept there outlives a single test.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.util.Log
import android.widget.Spinner
import android.widget.TextView
import app.visualization.Engine3d
import app.visualization.editing.SceneEditor
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.manager.selection.POISelector
import org.robolectric.shadows.ShadowDialog
import androidx.fragment.app.FragmentActivity
import app.chooser.controller.AntialiasActivationReader
import app.chooser.controller.StoreModeChecker
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.toolbox.target.ConfiguratorUI.Toolbox
import app.main.ui.MainFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import start.AppHost

/**
 * The configurator's toolboxes, opened from their buttons over Bergen, downloaded from the
 * stand-in server as a first start does: the settings panel and its settings, the tools panel and
 * its exports, one toolbox at a time, and the open one brought back with the screen; the top bar's
 * help and the Favourite, Information and Prices buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ConfiguratorToolboxTest {

    /**
     * One AppHost per test instance; each of its helpers (launch, tap, await, texts) acts on the
     * activity it currently hosts.
     */
    private val host = AppHost()
    /**
     * Read once, when JUnit builds the test instance, from the controller singleton rather than
     * from the host, so it stays the same object across the screen's recreation in the first test.
     */
    private val ui = ConfiguratorControllerImpl.instance.ui

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() {
        // The configurator outlives its screens: closing this one lets the next test open it afresh.
        host.destroy()
        // Runs after destroy, so the screen is closed before the host's own teardown.
        host.tearDown()
    }

    /** Opens Bergen, in Armchairs, in the configurator. */
    private fun AppHost.openBergen() {
        // Each tap waits for its text to be shown first: a tap on a text the next screen has not
        // drawn yet would find nothing.
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        // The settings label only exists inside the configurator, so seeing it means the
        // configurator's view is up.
        await { app.getString(R.string.configurator_settings) in texts() }
    }

    /**
     * Null until the configurator is opened and again once it is closed; the helpers below look
     * inside this fragment only.
     */
    private fun AppHost.configurator() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("VisualizationMainFragment")

    /** The configurator's view that shows the text [text] (the datasheet beneath has buttons of its own). */
    private fun AppHost.button(text: Int): android.view.View {
        // Depth-first, children in order, so the first match in layout order wins; isShown skips
        // views that are hidden themselves or under a hidden parent.
        fun find(view: android.view.View): android.view.View? = when {
            view is TextView && view.isShown && view.text.toString() == app.getString(text) -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // Each !! makes the test fail at once if the configurator is not open, has no view yet, or
        // shows no such text.
        return find(configurator()!!.view!!)!!
    }

    /** Taps the configurator's button that shows the text [text]. */
    private fun AppHost.tapButton(text: Int) {
        var button = button(text)
        // The text is often a label inside a clickable container, so the walk climbs to the first
        // clickable ancestor; if none is clickable, the cast fails once the parent is no longer a
        // View.
        while (!button.isClickable) button = button.parent as android.view.View
        button.performClick()
    }

    /**
     * The settings panel is a child fragment of the configurator, whereas the tools panel below is
     * added to the activity's own fragment manager.
     */
    private fun AppHost.settingsShown() = configurator()?.childFragmentManager?.findFragmentByTag("SettingsFragmentTag") != null

    private fun AppHost.toolsShown() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("RalralixFragmentTag") != null

    @Test
    fun theToolboxesOpenCloseAndToggleOneAtATimeAndComeBackWithTheScreen(): Unit = with(host) {
        openBergen()
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        assertEquals(Toolbox.SETTINGS, ui.currentToolbox())
        // The settings' button toggles its panel.
        tap(R.id.fragment_visualization_settings)
        await { !settingsShown() }
        assertEquals(Toolbox.NO_TOOLBOX, ui.currentToolbox())
        // The tools open from the settings, which close: one toolbox at a time.
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        tap(app.getString(R.string.settings_tools))
        // Both conditions are awaited together, since the tools opening and the settings closing
        // may not land on the same frame.
        await { toolsShown() && !settingsShown() }
        assertEquals(Toolbox.RALRALIX_TOOLS, ui.currentToolbox())
        tap(R.id.ralralix_close)
        await { !toolsShown() }
        // The projects' button toggles the project edition, and the cart's button the cart's recap, in its place.
        tapButton(R.string.configurator_button_projects)
        await { configurator()?.childFragmentManager?.findFragmentByTag("tool_project_menu_fragment_tag") != null }
        assertEquals(Toolbox.PROJECT_EDITION, ui.currentToolbox())
        tapButton(R.string.configurator_button_add_to_cart)
        // Awaiting both tags proves the cart recap took the place of the project menu rather than
        // opening beside it.
        await { configurator()?.childFragmentManager?.findFragmentByTag("tool_project_menu_fragment_tag") == null &&
            configurator()?.childFragmentManager?.findFragmentByTag("tooladdtocart_fragment_tag") != null }
        assertEquals(Toolbox.RECAP_CART, ui.currentToolbox())
        tapButton(R.string.configurator_button_add_to_cart)
        await { configurator()?.childFragmentManager?.findFragmentByTag("tooladdtocart_fragment_tag") == null }
        // The open toolbox comes back when the screen is made again.
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        // Builds the activity again; the toolbox state checked afterwards must come back with the
        // new screen, not survive in the old one.
        recreate()
        // The new configurator's view is awaited before the panel, since settingsShown alone would
        // be true as soon as the fragment exists.
        await { configurator()?.view != null && settingsShown() }
        assertEquals(Toolbox.SETTINGS, ui.currentToolbox())
    }

    @Test
    fun theSettingsAreStoredAndReadBackByTheirUsers(): Unit = with(host) {
        openBergen()
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        // The 3D viewer, chosen over the catalogue's mode, is what the configurator opens in.
        activity.findViewById<Spinner>(R.id.settings_mode_3d).setSelection(2)
        await { MainFragment.mode() == Mode3d.VIEWER }
        tap(R.id.settings_antialias)
        tap(R.id.settings_store_mode)
        tap(R.id.settings_crash_reports)
        // Each assertion reads its setting back through the class that uses it, rather than
        // through the switch, so it proves the value was stored where that reader looks.
        assertEquals(true, AntialiasActivationReader()(app))
        assertTrue(StoreModeChecker.instance(app))
        // The collection flag is read by reflection from the private field collectionEnabled of
        // the Crashlytics instance.
        assertTrue(FirebaseCrashlytics::class.java.getDeclaredField("collectionEnabled")
            .apply { isAccessible = true }.getBoolean(FirebaseCrashlytics.getInstance()))
        // Shown again, the panel reads them back.
        tap(R.id.fragment_visualization_settings)
        await { !settingsShown() }
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        assertEquals(2, activity.findViewById<Spinner>(R.id.settings_mode_3d).selectedItemPosition)
        assertTrue(activity.findViewById<android.widget.CompoundButton>(R.id.settings_antialias).isChecked)
        // A second tap turns crash reporting off again, and the stored flag follows.
        tap(R.id.settings_crash_reports)
        assertFalse(LocalSettings.getBoolean(app, "CRASH_REPORTING_STATE"))
    }

    @Test
    fun theToolsSendTheirExportsAndSetTheDetailedReports(): Unit = with(host) {
        openBergen()
        tap(R.id.fragment_visualization_settings)
        await { settingsShown() }
        tap(app.getString(R.string.settings_tools))
        await { toolsShown() }
        // The five exports are tapped in this order, and the assertion below compares ordered
        // lists, so a different order fails.
        listOf(R.id.ralralix_export_accessories_current, R.id.ralralix_export_accessories_all, R.id.ralralix_export_models_current,
            R.id.ralralix_export_models_all, R.id.ralralix_export_possibilities_all).forEach { tap(it) }
        // Only INFO lines logged under the "Analytics" tag are kept, then only those starting with
        // "tools:", so other analytics events do not disturb the comparison.
        val events = ShadowLog.getLogsForTag("Analytics").filter { it.type == Log.INFO }.map { it.msg }
        // The two model exports log names with "models_1_level_" rather than the names of their
        // ids.
        assertEquals(listOf("accessories_current", "accessories_all", "models_1_level_current", "models_1_level_all", "models_possibilities_all")
            .map { "tools: ralralix_export_$it" }, events.filter { it.startsWith("tools:") })
        tap(R.id.ralralix_detailed_reports)
        assertTrue(LocalSettings.FeatureFlags.isEnabled(app, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"))
    }

    /** Opens the "Configure" menu and taps its button [text]. */
    private fun AppHost.tapInConfigure(text: Int) {
        // The menu's entries are awaited before the tap, because tapButton fails at once on a text
        // that is not shown.
        tapButton(R.string.configurator_button_menu_configurator)
        await { app.getString(text) in texts() }
        tapButton(text)
    }

    @Test
    fun configureShowsItsButtonsInItsBarWhileFinishAndMoreAreNotOffered(): Unit = with(host) {
        openBergen()
        val dimensions = app.getString(R.string.configurator_button_dimensions)
        // Before the menu opens, none of these three labels is shown; later, Dimensions only
        // appears together with Reset.
        assertFalse(dimensions in texts())
        assertFalse(app.getString(R.string.configurator_button_menu_general) in texts())
        assertFalse(app.getString(R.string.configurator_button_menu_end_actions) in texts())
        tapButton(R.string.configurator_button_menu_configurator)
        await { dimensions in texts() && app.getString(R.string.configurator_button_reset) in texts() }
        // The bar shows the menu in place of its other buttons, until it closes.
        assertFalse(app.getString(R.string.configurator_button_projects) in texts())
        tapButton(R.string.configurator_button_menu_configurator)
        await { dimensions !in texts() && app.getString(R.string.configurator_button_projects) in texts() }
    }

    @Test
    fun dimensionsShowTheProductsSizesInTheSceneOrHideThem(): Unit = with(host) {
        openBergen()
        // single() fails unless the scene holds exactly one product.
        val bergen = Engine3d.objects.values.single()
        tapInConfigure(R.string.configurator_button_dimensions)
        // dimensionsOf gives the sizes as text while they are shown and null once they are hidden,
        // as the next await checks.
        await { Engine3d.dimensionsOf(bergen) == "700 × 800 × 700 mm" }
        tapButton(R.string.configurator_button_dimensions)
        await { Engine3d.dimensionsOf(bergen) == null }
    }

    @Test
    fun resetPutsTheProductBackInTheConfigurationItsDisplayLoads(): Unit = with(host) {
        displayLundIn3d("dressing_id" to 30L)
        fun price() = activity.findViewById<TextView>(R.id.fragment_visualization_top_price).text.toString()
        val before = price()
        // SHADE with an empty list stands for the user tapping the product's shades point in the
        // 3D view.
        Engine3d.tapPointOfConfiguration(POISelector.ConfigPointMode.SHADE, emptyList())
        await { "Legs" in texts() }
        tap("Legs")
        await { texts().any { it.startsWith("Walnut\n") } }
        tap(texts().first { it.startsWith("Walnut\n") })
        // Two waits in one: the price must change and the scene's product must carry a shade
        // before Reset is tried.
        await { price() != before && Engine3d.objects.values.single().shades.isNotEmpty() }
        tapInConfigure(R.string.configurator_button_reset)
        // Reset passes only if both come back: the first price and no shades.
        await { price() == before && Engine3d.objects.values.single().shades.isEmpty() }
    }

    @Test
    fun theWebsiteButtonOpensTheProductsWebPage(): Unit = with(host) {
        displayLundIn3d("url" to "http://127.0.0.1/lund")
        tapButton(R.string.configurator_button_web)
        // Robolectric's shadow records the intent the button started; its action and data must
        // match the url given to displayLundIn3d.
        val intent = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1/lund", intent.dataString)
    }

    @Test
    fun theDeletePointRemovesItsAccessoryAndAFailedRemovalShowsItsError(): Unit = with(host) {
        openBergen()
        // Bergen wears a cushion on its left arm, in the project and in the scene.
        val bergen = ConfiguratorControllerImpl.instance.session.projectState.selectedOrSingle()!!
        val cushion = Accessory(Accessory.AccessoryTempData().apply {
            id = 500L
            name = "Cushion"
            relationship = PartInstance.from(1L, PartInstance.PartLocation(1L, Structure.ID_AS_PARENT,
                PartInstance.PartTarget.fromAsList("arm_left", null)), PartInstance.PartCompatibility(-1L, -1L))
        })
        // The cushion is stored in the project and placed in the scene separately, so both hold it
        // before the delete point is tapped.
        bergen.storeDisplayedPart(cushion)
        SceneEditor.addToScene(bergen.instanceId(), "arm_left", "Cushion")
        // The user taps the delete point of the left arm in the 3D view.
        val deletePoint = POISelector.ConfigPointData(listOf("arm_left"), listOf(""), "", Structure.ID_AS_PARENT,
            bergen.instanceId(), Vector2(), false, Vector3(), Quaternion(), POISelector.ConfigPointMode.DELETE)
        ui.onPointOfConfigurationSelected(deletePoint, true)
        await { bergen.accessories().isEmpty() }
        assertTrue(Engine3d.objects.getValue(bergen.instanceId()).accessories.isEmpty())
        // Deleting through the point opens no toolbox.
        assertEquals(Toolbox.NO_TOOLBOX, ui.currentToolbox())
        // A cushion the scene does not hold cannot be removed from it: the error shows.
        bergen.storeDisplayedPart(cushion)
        ui.onPointOfConfigurationSelected(deletePoint, true)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals("Nothing on arm_left of ${bergen.instanceId()} in the scene", message)
        // After the failure, the project still holds the cushion.
        assertEquals(listOf(cushion), bergen.accessories().values.toList())
    }

    @Test
    fun theMultiSelectionToggleLetsSeveralProductsBeSelected(): Unit = with(host) {
        openBergen()
        // Two products: Bergen's project is created, copied, and the first merged into the copy.
        tapButton(R.string.configurator_button_projects)
        await { app.getString(R.string.create_project) in texts() }
        tap(app.getString(R.string.create_project))
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val creation = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The name field is found through its label: the first EditText inside the label's parent.
        val label = views(creation.window!!.decorView).first { it is TextView && it.text.toString() == app.getString(R.string.name) }
        (views(label.parent as android.view.View).first { it is android.widget.EditText } as android.widget.EditText).setText("Living room")
        creation.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // One row once the project is saved; copying adds a second, and merging row 1 brings a
        // second product into the scene.
        await { rowCount() == 1 }
        tapRow(0, app.getString(R.string.copy))
        await { rowCount() == 2 }
        tapRow(1, app.getString(R.string.merge))
        await { Engine3d.objects.size == 2 && app.getString(R.string.configurator_button_multi_selection) in texts() }
        // A third product, so that two can leave the project.
        tapRow(1, app.getString(R.string.merge))
        await { Engine3d.objects.size > 2 }
        // The count before removal, so the check below does not depend on how many products the
        // merges brought.
        val products = Engine3d.objects.size
        // Three taps leave multi-selection on; after each one, the ui flag and the engine's flag
        // are checked to agree.
        tapButton(R.string.configurator_button_multi_selection)
        await { ui.isMultiselectionEnabled }
        assertTrue(Engine3d.multiselection)
        assertTrue(ConfiguratorControllerImpl.instance.selection.isMultiSelectionEnabled)
        tapButton(R.string.configurator_button_multi_selection)
        await { !ui.isMultiselectionEnabled }
        assertFalse(Engine3d.multiselection)
        tapButton(R.string.configurator_button_multi_selection)
        await { ui.isMultiselectionEnabled }
        // The user picks two products in the 3D view: the top bar counts them, and the removal takes both.
        val (first, second) = Engine3d.objects.keys.toList()
        Engine3d.pick(first)
        Engine3d.pick(second)
        // The top bar shows the number of picked products before the multiple-selection text: "2
        // …" here.
        await { "2 ${app.getString(R.string.text_configurator_selection_multiple)}" in texts() }
        tapButton(R.string.configurator_button_remove_furniture)
        // Removal takes both picks, so the scene drops by exactly 2, and neither id is left in the
        // project.
        await { Engine3d.objects.size == products - 2 }
        val left = ConfiguratorControllerImpl.instance.session.projectState.project.basicConfigurations().map { it.instanceId() }
        assertFalse(first in left || second in left)
    }

    /**
     * Lazy, with each view before its children; callers take the first match, so the rest of the
     * tree is not walked.
     */
    private fun views(view: android.view.View): Sequence<android.view.View> = sequence {
        yield(view)
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /**
     * 0 while the project list is not on screen, so awaits on a count just keep waiting.
     */
    private fun AppHost.rowCount() = activity.findViewById<android.view.ViewGroup>(R.id.tool_project_menu_list)?.childCount ?: 0

    /** Taps the button [text] of the project menu's row at [index]. */
    private fun AppHost.tapRow(index: Int, text: String) {
        val row = activity.findViewById<android.view.ViewGroup>(R.id.tool_project_menu_list).getChildAt(index)
        // Clicks the row's first TextView whose text matches, in the order views() yields them.
        views(row).first { it is TextView && it.text.toString() == text }.performClick()
    }

    @Test
    fun theQuestionMarkShowsTheHelpWhoseNextGoesThroughItsStepsThenClosesIt(): Unit = with(host) {
        openBergen()
        val step = app.getString(R.string.step)
        tap(R.id.fragment_visualization_help)
        // The help starts at step 1 of 4, on the options, and Next moves to step 2, the projects.
        await { "$step 1/4" in texts() }
        assertTrue(app.getString(R.string.help_step_options) in texts())
        tap(R.id.fragment_visualization_step_help_next)
        await { "$step 2/4" in texts() && app.getString(R.string.help_step_projects) in texts() }
        // The photo, then the animation, whose button closes the help.
        repeat(2) { tap(R.id.fragment_visualization_step_help_next) }
        await { "$step 4/4" in texts() }
        assertEquals(app.getString(R.string.close), activity.findViewById<TextView>(R.id.fragment_visualization_step_help_next).text)
        tap(R.id.fragment_visualization_step_help_next)
        await { texts().none { it.startsWith(step) } }
        // The question mark shows the help from its first step, and hides it.
        tap(R.id.fragment_visualization_help)
        await { "$step 1/4" in texts() }
        // A second tap on the question mark hides the help it opened.
        tap(R.id.fragment_visualization_help)
        await { texts().none { it.startsWith(step) } }
    }

    @Test
    fun theFavouriteButtonBookmarksTheProductShownThenTakesItOff(): Unit = with(host) {
        openBergen()
        val favourite = R.string.configurator_button_bookmarks
        assertFalse(button(favourite).isActivated)
        tapButton(favourite)
        await { button(favourite).isActivated }
        // Turning on the button's activated state also adds the bookmark the test checks, id 101,
        // and the second tap removes it.
        assertTrue(DataManager.bookmarks().isInBookmarks(101L))
        tapButton(favourite)
        await { !button(favourite).isActivated }
        assertFalse(DataManager.bookmarks().isInBookmarks(101L))
    }

    @Test
    fun theInformationButtonShowsAndHidesThePointsOfInformation(): Unit = with(host) {
        openBergen()
        val information = R.string.configurator_button_poii
        tapButton(information)
        await { button(information).isActivated }
        // While the points are shown, pointsOfInformationOf holds the id of the scene's only
        // product; once hidden, it holds -1.
        assertEquals(Engine3d.objects.keys.single(), Engine3d.pointsOfInformationOf)
        tapButton(information)
        await { !button(information).isActivated }
        assertEquals(-1L, Engine3d.pointsOfInformationOf)
    }

    @Test
    fun thePricesButtonShowsThePricesWithTheirEcotaxThenAsTheyAre(): Unit = with(host) {
        openBergen()
        // Walnut (40 €, with an eco-tax of 2.50 €) on Bergen's shell, from its shades' point.
        Engine3d.tapPointOfConfiguration(POISelector.ConfigPointMode.SHADE, emptyList())
        await { texts().any { it.startsWith("Walnut\n") } }
        tap(texts().first { it.startsWith("Walnut\n") })
        val price = { activity.findViewById<TextView>(R.id.fragment_visualization_top_price).text.toString() }
        // The recap tests show €390.00 for the product alone, so €430.00 is that plus the walnut's
        // 40 €.
        await { price() == "€430.00" }
        tapButton(R.string.configurator_button_price_toggle)
        // With the toggle on, the top price and the product's line both add the walnut's €2.50
        // eco-tax; the total itself stays at €430.00.
        await { price() == "€430.00 incl. eco-tax €2.50" && "Bergen €430.00 incl. eco-tax €2.50" in texts() }
        assertTrue(button(R.string.configurator_button_price_toggle).isActivated)
        tapButton(R.string.configurator_button_price_toggle)
        // Turning it off restores the plain price and clears the button's activated state.
        await { price() == "€430.00" && !button(R.string.configurator_button_price_toggle).isActivated }
    }
}
