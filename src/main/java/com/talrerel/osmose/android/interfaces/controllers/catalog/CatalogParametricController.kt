package com.talrerel.osmose.android.interfaces.controllers.catalog

import android.os.Bundle
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import java.io.Serializable
import java.math.BigDecimal

/**
 * The parametric part of a catalogue's browsing: the sizes entered for a parametric product,
 * kept with the screen's saved state.
 */
interface CatalogParametricController {

    /** Brings back the state saved in [bundle]; a null bundle leaves it as it is. */
    fun restoreState(bundle: Bundle?)

    /** Saves the state in [outState]. */
    fun saveState(outState: Bundle)

    /** The sizes entered for a parametric product. */
    class ParametricState : Serializable {
        /** The decimal sizes entered, by name. */
        var bigDecimals: HashMap<String, BigDecimal> = HashMap()

        /** The whole-number sizes entered, by name. */
        var integers: HashMap<String, Int> = HashMap()

        /** Whether the product's data is to be sent with the sizes. */
        var isPostFurnitureData: Boolean = false

        /** The kind of the parametric product, or null when none is sized. */
        var parametricType: ParametricType? = null

        /** Takes the values saved in [bundle] under the keys the controller writes; null keeps them. */
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun restoreState(bundle: Bundle?) {
            bundle ?: return
            bigDecimals = bundle.getSerializable("bigdecimals") as HashMap<String, BigDecimal>? ?: HashMap()
            integers = bundle.getSerializable("integers") as HashMap<String, Int>? ?: HashMap()
            isPostFurnitureData = bundle.getBoolean("isPostFurnitureData")
            parametricType = bundle.getSerializable("parametricType") as ParametricType?
        }
    }
}
