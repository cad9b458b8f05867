package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.cache.CacheDatabase
import app.cache.StorageDatabase
import app.database.refresh.APIContent
import app.database.table.manager.CacheInterface
import app.datalayer.cache.DataLayers
import app.item.factory.DataLayer
import app.project.actions.ProjectActions
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import database.Caches
import database.managers.cache.CacheManagerImpl
import io.reactivex.rxjava3.core.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The project menu lists the saved projects, opens, copies, merges and deletes them. */
@RunWith(RobolectricTestRunner::class)
class ToolProjectMenuTest {

    /** Plays the configurator that hosts the menu: it shows the project last loaded. */
    class ConfiguratorActivity : FragmentActivity(), ToolProjectMenu.Host {
        var shown = Project()
        var resets = 0
        override val configurator = object : ProjectActions.Configurator {
            override val isActive = true
            override val state = ProjectActions.State { shown = it }
            override val changes = ProjectActions.Changes { resets++ }
            override fun onProjectCreated(project: Project) {
                shown = project
            }
        }

        override fun currentProject() = shown

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
            supportFragmentManager.beginTransaction().add(CONTAINER, ToolProjectMenu.newInstance(), "menu").commitNow()
        }
    }

    private val manager = Caches.FurnitureCache.manager()

    private fun store(table: Any, item: Map<String, Any>) {
        val cache = table as CacheInterface
        val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, "objects", null, emptyMap(), null, null)
        manager.database.insertAll(cache.add(call, Flowable.just(APIContent(item, true))).toList().blockingGet())
        cache.afterAdd(ApiMode.FULL, emptyMap()).blockingAwait()
    }

    private fun saved(name: String, furnitureId: Long, customer: String) = Project().apply {
        setName(name)
        environment().setType(EnvironmentType.NONE)
        addConfiguration(Configuration().apply { setFurniture(DataLayers.furnitures().findFurniture(furnitureId)) })
        tags().add(LocalTag(customer, ProjectTagCategory.CUSTOMER_NAME.dbValue))
        DataLayer.AppContext.projectData().createProjectNow(this, true)
    }

    private lateinit var activity: ConfiguratorActivity

    private fun views(view: View = activity.window.decorView): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** The rows of the list: each project's name and tags, once [done] holds for them. */
    private fun rowsWhen(done: (List<String>) -> Boolean): List<String> {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.findViewById<ViewGroup>(com.talrerel.osmose.android.burov.R.id.tool_project_menu_list)
            val rows = (0 until list.childCount).map { i ->
                val row = list.getChildAt(i)
                row.findViewById<TextView>(com.talrerel.osmose.android.burov.R.id.item_tool_project_name).text.toString() + " / " +
                    row.findViewById<TextView>(com.talrerel.osmose.android.burov.R.id.item_tool_project_tags).text
            }
            if (done(rows)) return rows
            Thread.sleep(10)
        }
        throw AssertionError("Never shown")
    }

    /** Taps the button [text] of the row at [index]. */
    private fun tap(index: Int, text: String) {
        val list = activity.findViewById<ViewGroup>(com.talrerel.osmose.android.burov.R.id.tool_project_menu_list)
        views(list.getChildAt(index)).first { it is TextView && it.text.toString() == text }.performClick()
    }

    @Test
    fun theMenuListsOpensCopiesMergesAndDeletesTheSavedProjects() {
        val app = RuntimeEnvironment.getApplication()
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        CacheDatabase.init(app)
        (manager as CacheManagerImpl).onCreate()
        DataLayer.catalogs().invalidate()
        store(manager.catalogs(), mapOf("id" to 1L, "name" to "Living", "company_id" to 7L, "currency" to "EUR"))
        store(manager.furnitures(), mapOf("id" to 100L, "name" to "Oslo", "reference" to "OS-1", "catalog_id" to 1L))
        store(manager.furnitures(), mapOf("id" to 101L, "name" to "Bergen", "reference" to "BE-1", "catalog_id" to 1L))
        saved("Living room", 100L, "Acme")
        saved("Bedroom", 101L, "Beta")

        activity = Robolectric.buildActivity(ConfiguratorActivity::class.java).setup().get()
        val rows = rowsWhen { it.size == 2 }
        assertEquals(setOf("Living room / Acme", "Bedroom / Beta"), rows.toSet())

        // Opening a project loads it, with its configurations, into the configurator.
        val living = rows.indexOf("Living room / Acme")
        tap(living, "Open")
        rowsWhen { activity.shown.allConfigurations().isNotEmpty() }
        assertEquals("Living room", activity.shown.name())
        assertEquals(listOf(100L), activity.shown.allConfigurations().map { it.furniture()!!.id() })

        // The other project merges into the shown one.
        val bedroom = rowsWhen { it.size == 2 }.indexOf("Bedroom / Beta")
        tap(bedroom, "Merge")
        rowsWhen { activity.shown.allConfigurations().size == 2 }
        assertEquals(listOf(100L, 101L), activity.shown.allConfigurations().map { it.furniture()!!.id() }.sorted())

        // A copy is listed and shown; deleting it takes it off the list.
        tap(bedroom, "Copy")
        assertEquals(2, rowsWhen { it.size == 3 }.count { it == "Bedroom / Beta" })
        val copyId = activity.shown.id()
        assertEquals("Bedroom", activity.shown.name())
        // The list shows the projects last updated first: the copy leads.
        val copyRow = rowsWhen { it.size == 3 }.indexOf("Bedroom / Beta")
        tap(copyRow, "Delete")
        assertEquals(setOf("Living room / Acme", "Bedroom / Beta"), rowsWhen { it.size == 2 }.toSet())
        assertEquals(null, DataLayer.AppContext.projectData().getFilledProjectNow(copyId))
    }

    private companion object {
        const val CONTAINER = 0x7f0a0fff
    }
}
