package com.talrerel.osmose.core.datalayer.cached

/**
 * The rules of a reading of the catalogue's furniture.
 */
interface FurnitureData {

    /** Which furniture is read, by whether it can be shown in 3D. */
    enum class DisplayableRule {
        /** All of it. */
        ALL,
        /** Only the furniture that can be shown in 3D. */
        ONLY_DISPLAYABLE,
    }

    /** Whether the furniture built on a room structure is read. */
    enum class RoomRule {
        /** The rooms are read with the other furniture. */
        INCLUDE_ROOMS,
        /** The rooms are left out. */
        EXCLUDE_ROOMS,
    }

}
