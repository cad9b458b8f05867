package app.dialogs

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The quote form: it shows the remembered values, refuses a form with a mandatory field left empty
 * and takes one with an optional field left blank.
 */
@RunWith(RobolectricTestRunner::class)
class QuoteFormDialogTest {

    /** Shows the quote form in [activity], its result going to [onResult]. */
    private fun showForm(activity: FragmentActivity, onResult: (SenderFormResult) -> Unit): AlertDialog {
        QuoteFormDialog.newInstance("quote", "Information", "Validate").apply {
            setResultListener { _, results -> onResult(results) }
        }.show(activity.supportFragmentManager, "quote")
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aMandatoryFieldLeftEmptyKeepsTheFormOpenAndTheRememberedValues() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LocalSettings.putValue(activity, "LAST_FIRST_NAME", "Anne")
        LocalSettings.putValue(activity, "LAST_LAST_NAME", "Martin")
        var result: SenderFormResult? = null
        val dialog = showForm(activity) { result = it }

        // The form opens with what was entered last time.
        val firstName = dialog.findViewById<EditText>(R.id.fragment_store_form_first_name)
        val lastName = dialog.findViewById<EditText>(R.id.fragment_store_form_last_name)
        assertEquals("Anne", firstName.text.toString())
        assertEquals("Martin", lastName.text.toString())

        // The name is mandatory: left empty, the form stays open, tells why, and sends nothing.
        lastName.setText("")
        dialog.findViewById<EditText>(R.id.fragment_store_form_email).setText("anne@example.com")
        dialog.findViewById<EditText>(R.id.fragment_store_form_room_surface).setText("12.5")
        dialog.findViewById<Spinner>(R.id.fragment_store_form_store_chooser).setSelection(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertNull(result)
        assertEquals(activity.getString(R.string.sentence_warning_empty_lname), (lastName.parent.parent as TextInputLayout).error)
        // The rejected entry does not erase the remembered name.
        assertEquals("Martin", LocalSettings.getString(activity, "LAST_LAST_NAME"))

        // Filled in, the form closes with the values, the store by its address.
        lastName.setText("Durand")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Durand", result!!.stringValueOf(SenderFormField.LAST_NAME))
        assertEquals("paris@example.com", result!!.stringValueOf(SenderFormField.STORE))
        assertEquals("Durand", LocalSettings.getString(activity, "LAST_LAST_NAME"))
    }

    @Test
    fun theOptionalRoomSurfaceMayBeLeftBlank() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: SenderFormResult? = null
        val dialog = showForm(activity) { result = it }
        dialog.findViewById<EditText>(R.id.fragment_store_form_first_name).setText("Anne")
        dialog.findViewById<EditText>(R.id.fragment_store_form_last_name).setText("Martin")
        dialog.findViewById<EditText>(R.id.fragment_store_form_email).setText("anne@example.com")
        dialog.findViewById<EditText>(R.id.fragment_store_form_room_surface).setText("")
        dialog.findViewById<Spinner>(R.id.fragment_store_form_store_chooser).setSelection(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Martin", result!!.stringValueOf(SenderFormField.LAST_NAME))
    }
}
