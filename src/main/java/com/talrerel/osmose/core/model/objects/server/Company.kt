package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.Serializable

/**
 * The company that owns catalogues. Its settings apply to every catalogue that does not set its
 * own.
 */
class Company(
    private val id: Long,
    private val visualizationMode: String,
    private val displayCatalogBackground: Boolean,
) : Serializable {
    /** Server id of the company. */
    fun id(): Long = id

    /** The 3D mode the company's catalogues open in, parsed from its stored server value. */
    fun visualizationMode(): Mode3d = Mode3d.fromValue(visualizationMode)

    /** Whether the catalogue background is shown. */
    fun displayCatalogBackground(): Boolean = displayCatalogBackground
}
