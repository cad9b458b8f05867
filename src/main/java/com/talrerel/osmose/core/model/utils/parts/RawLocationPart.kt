package com.talrerel.osmose.core.model.utils.parts

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType

/**
 * A part named only by its kind, its id and where it goes, as raw data gives it.
 */
class RawLocationPart(
    /** Kind of the part. */
    @JvmField val type: ModifiableType,
    /** Where the part goes. */
    @JvmField val location: Location,
    /** Id of the part. */
    @JvmField val id: Long,
) {
    /**
     * A place of a configuration: the target [targetId] (location or zone) of the modifiable that
     * parts name as parent with [parentId].
     */
    data class Location(
        @JvmField val parentId: Long,
        @JvmField val targetId: Long,
    )
}
