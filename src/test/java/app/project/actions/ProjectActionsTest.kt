/*
 * Creates and saves projects through the app's project actions over fresh storage and cache
 * databases, seeded with one catalog and two pieces of furniture: Oslo (100) and Bergen (101). A
 * stub controller records each project handed to its configurator, and an observer on the
 * analytics listener records each refresh destination. The actions report back on the main thread,
 * so every step waits by idling the looper until its callback has been seen.
 */
package app.project.actions

import android.os.Looper
import app.analytics.events.AppContextHolder
import app.analytics.events.ControllerApp.Destination
import app.cache.CacheDatabase
import app.cache.StorageDatabase
import app.database.refresh.APIContent
import app.database.table.manager.CacheInterface
import app.datalayer.cache.DataLayers
import app.item.factory.DataLayer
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The project actions create the user's projects and save them. */
@RunWith(RobolectricTestRunner::class)
class ProjectActionsTest {

    private val manager = Caches.FurnitureCache.manager()
    private val actions = DataLayer.AppContext.projectActions()
    /**
     * Filled by observer, which is registered in setUp and removed in tearDown so observers from
     * earlier tests do not pile up on the shared listener.
     */
    private val refreshes = ArrayList<Destination>()
    private val observer: (Destination) -> Unit = { refreshes.add(it) }

    /** The configurator, as the project actions see it: what it was given. */
    private val created = ArrayList<Project>()
    /**
     * Only onProjectCreated records anything; the state and changes callbacks are empty, and the
     * configurator always reports itself active.
     */
    private val controller = object : ProjectActions.Controller {
        override val configurator = object : ProjectActions.Configurator {
            override val isActive = true
            override val state = ProjectActions.State { }
            override val changes = ProjectActions.Changes { }
            override fun onProjectCreated(project: Project) {
                created.add(project)
            }
        }
    }

    private fun store(table: Any, item: Map<String, Any>) {
        val cache = table as CacheInterface
        // The item is mapped to rows by the table and inserted, and only then is afterAdd run and
        // awaited.
        val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, "objects", null, emptyMap(), null, null)
        manager.database.insertAll(cache.add(call, Flowable.just(APIContent(item, true))).toList().blockingGet())
        cache.afterAdd(ApiMode.FULL, emptyMap()).blockingAwait()
    }

    /**
     * The furniture is looked up by id in the seeded cache, so only 100 and 101 resolve here.
     */
    private fun configuration(furnitureId: Long) = Configuration().apply { setFurniture(DataLayers.furnitures().findFurniture(furnitureId)) }

    /** Lets the background work reach the main thread until [done] holds. */
    private fun awaitUntil(done: () -> Boolean) {
        // 500 rounds of 10 ms give about five seconds before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("Never done")
    }

    /** The names of the listed projects, as the projects list reads them. */
    private fun listed() = DataLayer.AppContext.projectData().getProjects(true, null).toList().blockingGet().map { it.name() }.sorted()

    /** A project of the given furniture, created through the actions. */
    private fun createProject(name: String, vararg furnitureIds: Long): Project {
        val project = Project().apply {
            setName(name)
            environment().setType(EnvironmentType.NONE)
            furnitureIds.forEach { addConfiguration(configuration(it)) }
        }
        // The count is taken before create, so the wait ends on this project's report and not an
        // earlier one.
        val count = created.size
        actions.create(project, controller)
        awaitUntil { created.size > count }
        return project
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Storage is reset by clearing its singleton; the cache tables are recreated and the
        // catalog data layer is invalidated before seeding.
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        CacheDatabase.init(app)
        (manager as CacheManagerImpl).onCreate()
        DataLayer.catalogs().invalidate()
        store(manager.catalogs(), mapOf("id" to 1L, "name" to "Living", "company_id" to 7L, "currency" to "EUR"))
        store(manager.furnitures(), mapOf("id" to 100L, "name" to "Oslo", "reference" to "OS-1", "catalog_id" to 1L))
        store(manager.furnitures(), mapOf("id" to 101L, "name" to "Bergen", "reference" to "BE-1", "catalog_id" to 1L))
        AppContextHolder.AnalyticsTracker.listener().addObserver(observer)
    }

    @After
    fun tearDown() = AppContextHolder.AnalyticsTracker.listener().removeObserver(observer)

    @Test
    fun aCreatedProjectIsListedAndSavingStoresItsTagsAndNewConfigurations() {
        val project = createProject("Living room", 100L)
        assertEquals(listOf(project), created)
        // Creating reports exactly one refresh, for the projects list.
        assertEquals(listOf(Destination.PROJECTS), refreshes)
        assertEquals(listOf("Living room"), listed())

        project.addConfiguration(configuration(101L))
        project.tags().add(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue))
        var saved = false
        // The second argument is passed as true, and the callback only flips saved, which
        // awaitUntil polls.
        actions.save(project, true) { saved = true }
        awaitUntil { saved }
        val stored = DataLayer.AppContext.projectData().getFilledProjectNow(project.id())!!
        // Bergen, added after creation, is stored alongside Oslo, and the customer tag is read
        // back by its category.
        assertEquals(listOf(100L, 101L), stored.allConfigurations().map { it.furniture()!!.id() }.sorted())
        assertEquals("Acme", stored.firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME)!!.name())
    }
}
