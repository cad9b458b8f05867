package com.talrerel.osmose.core.model.interfaces.parts

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType

/**
 * A part the user puts on a furniture: an accessory or a shade.
 */
interface FurniturePart {
    /** The kind of the part. */
    fun partType(): ModelType
}
