/*
 * Configures the shades variant of the chooser navigation fragment: it passes the CHOOSER_SHADES
 * key to the base class, turns sections off, takes the springboard flag from ModelConfiguration on
 * each call and reads its starting section from the arguments bundle that newInstance sets.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class ChooserNavigationShades : ChooserNavigation_Base(chooserType) {
    override fun useSections(): Boolean = false
    override fun useSpringboard(): Boolean = ModelConfiguration.isShadeSpringboardEnabled
    /**
     * requireArguments throws when no bundle was set, so instances should come from newInstance.
     */
    override fun targetedSection(): Int = requireArguments().getInt("TargetedSection")
    override fun chooserContainerId(): Int = R.id.chooser_container_shades

    companion object {
        val chooserType = ControllerInstanceKey.CHOOSER_SHADES

        /**
         * Factory for creating shades.
         *
         * @param targetedSection
         * The desired starting section, can be null.
         * @return A new [ChooserNavigationShades] instance.
         */
        fun newInstance(targetedSection: Int?): ChooserNavigationShades {
            val bundle = Bundle()
            // With a null section the key is left out, so targetedSection() gets getInt's default
            // of 0.
            if (targetedSection != null) {
                bundle.putInt("TargetedSection", targetedSection)
            }
            val shades = ChooserNavigationShades()
            shades.arguments = bundle
            return shades
        }
    }
}
