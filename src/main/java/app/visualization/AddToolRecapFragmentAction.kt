/*
 * Transaction step that adds a project-recap ToolRecap fragment into the project menu recap
 * container.
 */
package app.visualization

import androidx.fragment.app.FragmentTransaction
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.burov.R

object AddToolRecapFragmentAction : (FragmentTransaction) -> Unit {
    public override fun invoke(transaction: FragmentTransaction) {
        // Add, not replace, keeps any existing fragments in the container, and the tag lets this
        // one be found later by tag.
        transaction.add(
            R.id.fragment_project_menu_recap,
            ToolRecap.newInstance(ControllerInstanceKey.RECAP_PROJECT),
            "tooladdtocart_fragment_tag"
        )
    }
}
