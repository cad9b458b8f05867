package app.sender.forms

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import app.sender.InputConfig
import com.google.android.material.textfield.TextInputLayout

/**
 * Builds the input fields of the forms.
 */
object DataLayers {

    /**
     * A field of [parent]'s context (not added to it) showing [hint] above its text, whose text
     * view suggests values once an adapter is given to it; each of [focusListeners] is told when
     * the text view gains or loses focus.
     */
    fun createField(
        parent: ViewGroup,
        hint: String,
        config: InputConfig?,
        vararg focusListeners: View.OnFocusChangeListener
    ): InputField {
        val layout = TextInputLayout(parent.context)
        val editText = AutoCompleteTextView(parent.context)
        editText.isSingleLine = true
        editText.threshold = 1
        if (focusListeners.isNotEmpty()) {
            editText.setOnFocusChangeListener { view, hasFocus ->
                focusListeners.forEach { it.onFocusChange(view, hasFocus) }
            }
        }
        layout.addView(editText)
        layout.hint = hint
        return InputField(layout, editText)
    }

    /** A field: its [view] to add to a form, and the [editText] the user types in. */
    class InputField(private val view: TextInputLayout, private val editText: EditText) {
        /** The view to add to the form: the text view inside its hint layout. */
        fun view(): TextInputLayout = view

        /** The text view the user types in. */
        fun editText(): EditText = editText
    }
}
