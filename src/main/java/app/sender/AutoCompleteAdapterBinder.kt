/*
 * Attaches each adapter to the screen's input view of the same InputType, but only when that view
 * is an AutoCompleteTextView; types without a view are skipped.
 */
package app.sender

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import app.sender.ProjectFormHelper.InputType
import io.reactivex.rxjava3.functions.Consumer

class AutoCompleteAdapterBinder(val screen: ProjectFormScreen) :
    Consumer<Map<InputType, ArrayAdapter<String>>> {
    override fun accept(adapters: Map<InputType, ArrayAdapter<String>>) {
        // While no input views are bound, the whole map is ignored.
        if (screen.inputViews.isNotEmpty()) {
            for ((key, value) in adapters) {
                val view: EditText? = screen.inputViews.get(key)
                if (view != null && view is AutoCompleteTextView) {
                    view.setAdapter(value)
                }
            }
        }
    }
}
