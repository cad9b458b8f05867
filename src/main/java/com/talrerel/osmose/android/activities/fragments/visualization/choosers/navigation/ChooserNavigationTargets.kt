package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.burov.R
import app.navigation.choosers.ChooserNavigationItem
import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType

class ChooserNavigationTargets : ChooserNavigation_Base(chooserType) {
    override val manageContent: Boolean
        get() = false
    /**
     * Built once, on first use, so the arguments set by newInstance are already in place. Later
     * changes to the arguments are not seen. Null arguments throw NullPointerException. A missing
     * id reads as 0. A missing or differently typed target type makes the cast throw.
     */
    private val navigationItem: ChooserNavigationItem by lazy {
        arguments.run {
            ChooserNavigationItem(
                type = ChooserNavigationItem.Type.CONFIGURABLE_TARGETS,
                tagId = this!!.getLong("ChooserInAppConfigTarget"),
                targetType = this.getSerializable("ChooserInAppTargetType") as ConfigToolboxTargetType,
            )
        }
    }
    override fun chooserContainerId(): Int = R.id.chooser_container_targets
    override fun useSections(): Boolean = false
    override fun useSpringboard(): Boolean = false
    override fun targetedSection(): Int = 0

    /**
     * Always the same item, built from this fragment's arguments.
     */
    override fun customNavigationContent(): ChooserNavigationItem = navigationItem

    /** The targets list loads nothing, so its one layer (the configuration's targets) shows as the tab does. */
    override fun onResume() {
        super.onResume()
        view?.post { if (isAdded) data().dataLayers?.setCurrent(navigationItem) }
    }

    companion object {
        val chooserType = ControllerInstanceKey.CHOOSER_TARGETS

        /**
         * Factory for generating a target chooser
         *
         * @param targetId     Id of the target instance
         * @param targetType   Technical type selected target
         * @return A new [ChooserNavigationTargets] instance
         */
        fun newInstance(targetId: Long, targetType: ConfigToolboxTargetType): ChooserNavigationTargets {
            val fragment = ChooserNavigationTargets()
            val bundle = Bundle()
            // These keys must match the ones read by navigationItem.
            bundle.putLong("ChooserInAppConfigTarget", targetId)
            bundle.putSerializable("ChooserInAppTargetType", targetType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
