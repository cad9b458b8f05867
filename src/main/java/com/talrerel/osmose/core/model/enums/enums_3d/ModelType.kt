package com.talrerel.osmose.core.model.enums.enums_3d

/**
 * Kinds of objects shown in 3D: the furniture itself and the parts put on it.
 */
@Suppress("EnumEntryName")
enum class ModelType {
    /** The furniture. */
    furniture,

    /** An accessory. */
    accessory,

    /** A shade. */
    shade,
}
