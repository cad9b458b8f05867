/*
 * Opens the project creation dialog in a bare FragmentActivity over a fresh storage database that
 * already holds one project tagged with a customer. It then drives the dialog through widgets
 * found by walking the view tree. The listener collects each created header, so an empty list
 * proves a submit was refused.
 */
package app.dialogs

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import app.cache.StorageDatabase
import app.item.factory.DataLayer
import app.project.state.ProjectHeader
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The project creation dialog asks a name and tags, suggests the stored tags and refuses an empty name. */
@RunWith(RobolectricTestRunner::class)
class ProjectCreationDialogTest {

    /**
     * Walks the tree depth-first, so fields come back in layout order; the destructuring below
     * relies on that order being name, customer, seller.
     */
    private fun fields(view: View): List<AutoCompleteTextView> =
        if (view is AutoCompleteTextView) listOf(view)
        else if (view is ViewGroup) (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else emptyList()

    private fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds of running the main looper and sleeping 10 ms, about three seconds,
        // give background work time to post back; if done never holds, the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("Never done")
    }

    @Test
    fun nameAndTagGiveTheHeaderAndAnEmptyNameIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // The storage singleton is cleared so init starts from an empty database rather than one
        // kept from another test.
        StorageDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StorageDatabase.init(app)
        // A stored project's customer is suggested.
        val stored = Project().apply { tags().add(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue)) }
        DataLayer.AppContext.projectData().createProjectNow(stored, true)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ProjectCreationDialog.create(activity, Project())
        val created = ArrayList<ProjectHeader>()
        dialog.setCreationListener { created.add(it) }
        dialog.show(activity.supportFragmentManager, "creation")
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.project), shadowOf(alert).title)
        val (name, customer, seller) = fields(alert.window!!.decorView)
        // The customer adapter may be unset until the stored tags are loaded, hence the safe call
        // while waiting for exactly one suggestion.
        idleUntil { customer.adapter?.count == 1 }
        assertEquals("Acme", customer.adapter.getItem(0))
        // Only a customer tag was stored, so the seller field gets no suggestion.
        assertEquals(0, seller.adapter.count)

        // An empty name keeps the dialog open, with an error on the field.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alert.isShowing)
        // The material TextInputLayout wraps its edit text in an inner frame, so the layout that
        // holds the error is two parents up.
        assertEquals(app.getString(R.string.error_empty_name), (name.parent.parent as TextInputLayout).error)
        assertTrue(created.isEmpty())

        name.setText("Living room")
        customer.setText("Acme")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val header = created.single()
        assertEquals("Living room", header.name)
        assertEquals(LocalTag("Acme", ProjectTagCategory.CUSTOMER_NAME.dbValue), header.customerTag)
        // The seller field was left empty, so the header has no user login tag; the dialog closes
        // after this accepted submit.
        assertNull(header.userLoginTag)
        assertTrue(header.isPending)
        assertTrue(!alert.isShowing)
    }
}
