package start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import api.connexion.APIConnexion
import app.cache.StorageDatabase
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.enummaps.AppInitializer
import app.download.DownloadCache
import cache.download.CacheDownloader
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.services.CacheService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer

/**
 * Plays the Android host for the tests that drive the app as a user does, against the stand-in
 * server: it hands CacheService to bindService, gives the storage free space, and builds each
 * activity that the app starts. [onIdle] runs each time the app has worked, to record what it shows.
 */
class AppHost(private val onIdle: AppHost.() -> Unit = {}) {
    val app = RuntimeEnvironment.getApplication()
    lateinit var activity: Activity

    /** Points the app's process-wide singletons at this test's application, with empty databases. */
    fun setUp() {
        // The application makes these once a process; Robolectric keeps them between tests, each with its own application.
        LocalSettings.init(app)
        APIConnexion.init(app)
        AppInitializer(app)
        DownloadCache.clearDirectories()
        CacheDownloader.removeData(null) { throw it }
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        Robolectric.buildContentProvider(MediaStoreHost::class.java).create(MediaStore.AUTHORITY)
        StandInServer.start(0)
        LocalSettings.putValue(app, "API_BASE_URL", StandInServer.baseUrl)
        val service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.onBind(Intent()))
    }

    fun tearDown() = StandInServer.stop()

    /** Launches the manifest's launcher activity. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private lateinit var controller: ActivityController<out Activity>

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        activity = controller.get()
    }

    /** Makes the current activity again from its saved state, as a rotation of the device does. */
    fun recreate() {
        controller.recreate()
        activity = controller.get()
    }

    /** Destroys the current activity, as the system does when it is closed. */
    fun destroy() {
        controller.pause().stop().destroy()
    }

    /** Taps the view of id [id]. */
    fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    private fun views(view: View = activity.window.decorView): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** The texts shown on the screen. */
    fun texts() = views().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /** Taps the view that shows [text], or its nearest clickable parent. */
    fun tap(text: String) {
        var view: View = views().first { it is TextView && it.isShown && it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** Lets the app work (without moving the looper's clock) until [done] holds, building the activities it starts. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let(::start)
            onIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "Timed out on ${activity.javaClass.simpleName}: ${texts()}" }
            Thread.sleep(10)
        }
    }

    /** Whether the configurator's screen shows. */
    fun configuratorShown() = (runCatching { activity }.getOrNull() as? FragmentActivity)
        ?.supportFragmentManager?.findFragmentByTag("VisualizationMainFragment") != null

    /**
     * Opens Lund in the configurator from its datasheet: an armchair of Chairs on Oslo's structure,
     * put on the stand-in server with [fields] besides.
     */
    fun displayLundIn3d(vararg fields: Pair<String, Any>) {
        StandInServer.putObject("FURNITURES", mapOf("id" to 105L, "name" to "Lund", "reference" to "LU-1", "catalog_id" to 1L,
            "category_id" to 13L, "structure_id" to 300L, "is_displayable" to true, "position" to 3L) + fields)
        launch()
        await { "Showroom" in texts() }
        tap("Showroom")
        await { "Chairs" in texts() }
        tap("Chairs")
        await { "Lund" in texts() }
        tap("Lund")
        await { app.getString(R.string.display_in_3d) in texts() }
        tap(app.getString(R.string.display_in_3d))
        await { configuratorShown() && ConfiguratorControllerImpl.instance.isLoaded }
    }
}
