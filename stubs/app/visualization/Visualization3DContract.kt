/** Stand-in for the 3D engine's Visualization3DContract: what the configurator screen knows of the fragment showing the 3D scene. */
package app.visualization

import androidx.fragment.app.Fragment
import app.shared.configurator.android.activities.fragments.visualization.Visualization3DFragment
import com.talrerel.osmose.core.controller.errors.CatalogErrorHandler

/** The fragment that shows the 3D scene. */
interface Visualization3DContract {
    /** Where the scene's errors go, once the screen sets it. */
    var catalogErrorHandler: CatalogErrorHandler?

    companion object {
        /** A new fragment showing the 3D scene. */
        @JvmStatic
        fun newFragment(): Fragment = Visualization3DFragment()
    }
}
