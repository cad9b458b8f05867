/*
 * Callback that creates a help view on the given view for the holder's help step.
 */
package app.visualization

import android.view.View
import text.functions.Callback

class ViewCallAction<T>(val holder: ViewCallHolder) : Callback<View> {
    public override fun call(value: View) {
        holder.fragment.createHelpView(value, holder.helpStep)
    }
}
