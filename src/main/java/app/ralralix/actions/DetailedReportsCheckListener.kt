/*
 * Saves the checkbox state as the CONFIGURATOR_SCRIPTS_DETAILED_REPORTS boolean in
 * LocalSettings.FeatureFlags, using the context of the view holder's root; each change overwrites
 * the previous value, and buttonView is ignored.
 */
package app.ralralix.actions

import android.widget.CompoundButton
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.fragments.RalralixFragment

class DetailedReportsCheckListener(private val viewHolder: RalralixFragment.RalralixView) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        LocalSettings.FeatureFlags.putBoolean(
            viewHolder.root.context,
            "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS",
            isChecked,
        )
    }
}
