package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.burov.R

/** The part chooser's tab of accessories: every item, under the headers of their sections. */
class ChooserNavigationAccessories : ChooserNavigation_Base(chooserType) {
    override fun useSections(): Boolean = true
    override fun useSpringboard(): Boolean = false
    override fun targetedSection(): Int = 0
    override fun chooserContainerId(): Int = R.id.chooser_container_accessories

    companion object {
        /** The key of the controller of this tab. */
        val chooserType = ControllerInstanceKey.CHOOSER_ACCESSORIES

        /** A new tab of accessories. */
        fun newInstance(): ChooserNavigationAccessories = ChooserNavigationAccessories()
    }
}
