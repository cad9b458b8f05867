/*
 * Supplier that asks the holder's buttons manager for the top container among the holder's button
 * containers.
 */
package app.visualization

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

class ButtonContainerGetter(val holder: VisualizationMainFragmentView) : () -> TalrerelButtonContainer {
    public override fun invoke(): TalrerelButtonContainer = holder.buttonsManager.getTopButtons(holder.buttonContainers)
}
