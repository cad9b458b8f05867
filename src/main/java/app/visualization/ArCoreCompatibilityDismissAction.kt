/*
 * Dialog callback that enables the AR core compatibility popup flag in local settings.
 */
package app.visualization

import android.content.DialogInterface
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

class ArCoreCompatibilityDismissAction(val fragment: VisualizationMainFragment) : (DialogInterface, Int) -> Unit {
    public override fun invoke(dialog: DialogInterface, which: Int) {
        // The button that was pressed is ignored, so any dismissal routed here sets the flag.
        LocalSettings.setEnabled(fragment.requireContext(), "AR_CORE_COMPATIBILITY_POPUP", true)
    }
}
