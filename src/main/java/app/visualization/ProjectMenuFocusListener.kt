/*
 * Focus listener that notifies the project menu tool when the view loses focus; gaining focus does
 * nothing.
 */
package app.visualization

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu

class ProjectMenuFocusListener(val holder: HomeFragmentRef) : View.OnFocusChangeListener {
    public override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) ToolProjectMenu.onFocusLost(holder.fragment)
    }
}
