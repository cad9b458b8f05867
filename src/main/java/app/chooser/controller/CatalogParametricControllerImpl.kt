/*
 * Writes the parametric state into its own Bundle, nested in the saved state under a key from
 * keyProvider, and reads that nested Bundle back on restore. keyProvider must be set before either
 * call, because both use it with !!.
 */
package app.chooser.controller

import android.os.Bundle
import com.talrerel.osmose.android.activities.controllers.CatalogControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametricController

class CatalogParametricControllerImpl : CatalogParametricController {
    private val state = CatalogParametricController.ParametricState()
    var keyProvider: CatalogControllerImpl? = null

    override fun restoreState(bundle: Bundle?) {
        // A null bundle, as on a first start, skips the restore and leaves the state at its
        // defaults.
        bundle?.run {
            val parametricBundle = getBundle(keyProvider!!.keyFor("CatalogParametricController_PARAMETRIC_KEY"))
            with(state) {
                restoreState(parametricBundle)
            }
        }
    }

    override fun saveState(outState: Bundle) {
        with (Bundle()) {
            with (state) {
                putSerializable("bigdecimals", bigDecimals)
                putSerializable("integers", integers)
                putBoolean("isPostFurnitureData", isPostFurnitureData)
                // parametricType is written only when it is non-null, so the saved Bundle has no
                // such key when no type was set.
                parametricType?.let { putSerializable("parametricType", it) }
            }
            outState.putBundle(keyProvider!!.keyFor("CatalogParametricController_PARAMETRIC_KEY"), this)
        }
    }
}
