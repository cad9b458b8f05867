package com.talrerel.osmose.core.model.interfaces.parts

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType

/**
 * A part the user puts on a furniture: an accessory or a shade.
 */
interface FurniturePart {
    /** The kind of the part. */
    fun partType(): ModelType

    /** Server id of the part. */
    fun id(): Long

    /** Reference of the part, as shown to the user. */
    fun reference(): String

    /** Name of the part. */
    fun name(): String

    /** Family of the part, or null. */
    fun family(): String?
}
