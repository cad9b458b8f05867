/*
 * Builds the cache and storage databases by hand, stores one catalog row and one furniture row,
 * and syncs a project holding two of a configured sofa into the cart storage. It then opens the
 * cart activity and checks its list and the empty-cart menu. The order matters: the databases are
 * initialised before rows are stored, the furniture is stored before it is looked up, and the sync
 * runs before the activity opens. rows polls the list because the cart's read reaches the screen
 * later.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Looper
import android.widget.ListView
import android.app.Activity
import android.app.AlertDialog
import com.talrerel.osmose.android.activities.CartActivity
import app.cache.CacheDatabase
import app.cache.StorageDatabase
import app.database.cart.CartRecapSync
import app.database.cart.StorageManager
import app.database.cart.SyncParent
import app.database.refresh.APIContent
import app.database.table.manager.CacheInterface
import app.datalayer.cache.DataLayers
import app.item.factory.DataLayer
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.data.DataManager
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import database.Caches
import database.Databases
import database.managers.cache.CacheManagerImpl
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The cart screen lists what the cart holds, and its menu empties it once confirmed. */
@RunWith(RobolectricTestRunner::class)
class CartFragmentTest {

    private val manager = Caches.FurnitureCache.manager()

    /**
     * Turns one map into table rows as if a GET call on "objects" had returned it: add yields the
     * rows, insertAll writes them, and afterAdd in FULL mode runs the table's post-insert step,
     * each step blocking until it is done.
     */
    private fun store(table: Any, item: Map<String, Any>) {
        val cache = table as CacheInterface
        val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, "objects", null, emptyMap(), null, null)
        manager.database.insertAll(cache.add(call, Flowable.just(APIContent(item, true))).toList().blockingGet())
        cache.afterAdd(ApiMode.FULL, emptyMap()).blockingAwait()
    }

    /** The rows shown once the cart's read reached the screen. */
    private fun rows(list: ListView, expected: Int): List<String> {
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, so about 2 s of sleep,
        // before giving up.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // A missing adapter counts as -1, so expecting 0 waits for an adapter with no rows
            // rather than passing while none exists.
            if ((list.adapter?.count ?: -1) == expected) return List(expected) { list.adapter.getItem(it).toString() }
            Thread.sleep(10)
        }
        throw AssertionError("Never $expected rows")
    }

    @Test
    fun storedItemsShowAndTheMenuEmptiesTheCart() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the private instance field by reflection lets init build a fresh storage
        // database for this test's application.
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        CacheDatabase.init(app)
        (manager as CacheManagerImpl).onCreate()
        DataLayer.catalogs().invalidate()
        store(manager.catalogs(), mapOf("id" to 1L, "name" to "Living", "company_id" to 7L, "currency" to "EUR"))
        store(manager.furnitures(), mapOf("id" to 100L, "name" to "Oslo", "reference" to "OS-1", "catalog_id" to 1L))
        // Two of a configured sofa go into the cart, as a recap's items do.
        val sofa = Configuration().apply { setFurniture(DataLayers.furnitures().findFurniture(100)) }
        val project = Project().apply { addConfiguration(sofa); environment().setType(EnvironmentType.NONE) }
        // The sync is given one recap whose project holds the sofa with quantity 2, writing to the
        // cart storage; invoke runs it before the cart activity is built.
        CartRecapSync(object : SyncParent {
            override val projects = listOf(object : SyncParent.Recap {
                override fun project() = project
                override fun items() = listOf(SyncParent.Item(sofa, 2))
            })
            override val storage = (Databases.instance.storage() as StorageManager).cart()
        }, Ref.ObjectRef()).invoke()

        // The cart opens as Android starts it, and lists what is stored.
        val parent = Robolectric.buildActivity(Activity::class.java).setup().get()
        val activity = Robolectric.buildActivity(CartActivity::class.java, CartActivity.createIntent(parent)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.cart_list)
        // A row reads as the furniture's name, "×", and the quantity.
        assertEquals(listOf("Oslo × 2"), rows(list, 1))

        // The menu's "empty cart" asks first; confirming empties the cart through its controller.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_empty_cart))
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is the confirmation, identified by its empty_cart title.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.empty_cart), shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the positive button is pressed, the list must reach zero rows and the cart must
        // hold no items.
        assertEquals(emptyList<String>(), rows(list, 0))
        assertEquals(0, DataManager.cart().items().blockingFirst().size)
    }
}
