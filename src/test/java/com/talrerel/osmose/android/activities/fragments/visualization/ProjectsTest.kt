package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.configuration.chooser.ConfiguratorControllerImpl
import app.item.factory.DataLayer
import app.visualization.Engine3d
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import start.AppHost

/**
 * The configurator's projects: its "Projects" button opens the project menu, which creates a
 * project of the product shown (named and tagged in the creation dialog), lists the saved
 * projects, opens, copies and deletes them; leaving with unsaved changes asks to save them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
class ProjectsTest {

    private val host = AppHost()

    @Before
    fun startHost() = host.setUp()

    @After
    fun stopServer() = host.tearDown()

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** Opens Bergen, in Armchairs, in the configurator, then its project menu. */
    private fun AppHost.openProjectMenu() {
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Bergen" in texts() }
        tap("Bergen")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { configurator() != null && Engine3d.objects.isNotEmpty() }
        tap(app.getString(R.string.configurator_button_projects))
        await { app.getString(R.string.create_project) in texts() }
    }

    private fun AppHost.configurator() =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("VisualizationMainFragment")

    /** The rows of the project menu: each project's name and tags. */
    private fun AppHost.rows(): List<String> {
        val list = activity.findViewById<ViewGroup>(R.id.tool_project_menu_list) ?: return emptyList()
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.item_tool_project_name).text.toString() + " / " +
                row.findViewById<TextView>(R.id.item_tool_project_tags).text
        }
    }

    /** Taps the button [text] of the menu's row at [index]. */
    private fun AppHost.tapRow(index: Int, text: String) {
        val row = activity.findViewById<ViewGroup>(R.id.tool_project_menu_list).getChildAt(index)
        views(row).first { it is TextView && it.text.toString() == text }.performClick()
    }

    /** The dialog shown, once there is one. */
    private fun AppHost.dialog(): AlertDialog {
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Types [text] in the field under the label [label] of [dialog]. */
    private fun type(dialog: AlertDialog, label: String, text: String) {
        val labelView = views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == label }
        (views(labelView.parent as View).first { it is EditText } as EditText).setText(text)
    }

    private fun shown(): Project = ConfiguratorControllerImpl.instance.session.projectState.project

    @Test
    fun aProjectIsCreatedListedOpenedCopiedAndDeleted(): Unit = with(host) {
        // A second armchair, Tromso, follows Bergen.
        StandInServer.putObject("FURNITURES", mapOf("id" to 103L, "name" to "Tromso", "reference" to "TR-1", "catalog_id" to 1L,
            "category_id" to 13L, "structure_id" to 301L, "is_displayable" to true, "position" to 2L))
        openProjectMenu()
        assertEquals(emptyList<String>(), rows())
        // The menu shows the recap of the project shown: its product's price as the total.
        await { activity.findViewById<TextView>(R.id.fragment_recap_price)?.text.toString() == "€390.00" }

        // The new project is named and tagged in the creation dialog; it holds the product shown.
        tap(app.getString(R.string.create_project))
        val creation = dialog()
        type(creation, app.getString(R.string.name), "Living room")
        type(creation, app.getString(R.string.customer), "Acme")
        creation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { rows() == listOf("Living room / Acme") }
        assertEquals("Living room", shown().name())
        assertTrue(shown().id() >= 0)

        // Saving the stored project says so.
        tap(app.getString(R.string.save))
        val saved = dialog()
        assertTrue(views(saved.window!!.decorView).any { it is TextView && it.text == app.getString(R.string.sentence_success_saved) })
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Another product replaces it; opening the project from the list shows Bergen again.
        tap(app.getString(R.string.configurator_button_next_product))
        await { Engine3d.objects.values.map { it.name } == listOf("Tromso") }
        tapRow(0, app.getString(R.string.open))
        await { shown().name() == "Living room" && Engine3d.objects.values.map { it.name } == listOf("Bergen") }
        assertEquals("Acme", shown().firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME)!!.name())

        // The copy is listed, last updated first, and shown; deleting it takes it off the list.
        tapRow(0, app.getString(R.string.copy))
        await { rows().size == 2 }
        val copyId = shown().id()
        tapRow(0, app.getString(R.string.delete))
        await { rows() == listOf("Living room / Acme") }
        assertEquals(null, DataLayer.AppContext.projectData().getFilledProjectNow(copyId))

        // Back closes the project menu first; then, without changes, the configurator at once.
        activity.onBackPressed()
        await { activity.findViewById<ViewGroup>(R.id.tool_project_menu_list) == null }
        activity.onBackPressed()
        await { configurator() == null }
    }

    @Test
    fun leavingWithUnsavedChangesAsksAndSaveSavesThem(): Unit = with(host) {
        openProjectMenu()
        tap(app.getString(R.string.create_project))
        val creation = dialog()
        type(creation, app.getString(R.string.name), "Living room")
        creation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { rows() == listOf("Living room / ") }

        // In AR, with the project changed, going back asks to save it.
        ConfiguratorControllerImpl.instance.session.mode3d = Mode3d.AR
        shown().setUserModified(true)
        shown().setName("Living room 2")
        // Back closes the project menu first.
        activity.onBackPressed()
        await { activity.findViewById<ViewGroup>(R.id.tool_project_menu_list) == null }
        activity.onBackPressed()
        val prompt = dialog()
        assertTrue(views(prompt.window!!.decorView).any { it is TextView && it.text == app.getString(R.string.sentence_project_needs_saving) })
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { configurator() == null }
        ConfiguratorControllerImpl.instance.session.mode3d = Mode3d.VIEWER
        assertEquals(listOf("Living room 2"), DataLayer.AppContext.projectData().getProjects(true, null).toList().blockingGet().map { it.name() })
    }
}
