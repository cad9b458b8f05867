/*
 * Adapts a Kotlin function into a View click listener and passes it the clicked view.
 */
package app.visualization

import android.view.View

class FunctionClickListener(val action: (View) -> Unit) : View.OnClickListener {
    public override fun onClick(view: View) = action(view)
}
