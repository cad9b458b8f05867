package com.talrerel.osmose.core.model.interfaces

import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import java.math.BigDecimal

/**
 * Something of a configuration that parts can be put on: the structure, or an accessory. It
 * offers targets: assembly locations for accessories and zones for shades.
 */
interface Modifiable {
    /**
     * The kinds of parts a modifiable takes, each on its own kind of target.
     */
    enum class ModifiableType {
        /** Accessories, put on assembly locations. */
        ACCESSORIES,

        /** Shades, put on zones. */
        SHADES,
    }

    /**
     * Id the parts put on this modifiable name as their parent ([PartInstance.PartLocation.parentId]
     * of theirs).
     */
    fun idAsParent(): Long

    /** Depth of the modifiable in the configuration: 0 for the structure. */
    fun level(): Long

    /** The assembly location the modifiable sits on, or null (always null for the structure). */
    fun parentLocation(): AssemblyLocation?

    /** Surface the shades put on the modifiable cover, or null when unknown. */
    fun surface(): BigDecimal?

    /**
     * The targets of the given kind, by target id: [AssemblyLocation]s for
     * [ModifiableType.ACCESSORIES] and zones for [ModifiableType.SHADES].
     */
    fun <T : BaseTarget> targets(type: ModifiableType): Map<Long, T>

    /** Every target of the given kind. */
    fun <T : BaseTarget> allTargets(type: ModifiableType): Collection<T> = targets<T>(type).values

    /** The targets of the given kind whose part the user may change. */
    fun <T : BaseTarget> overridableTargets(type: ModifiableType): Collection<T> =
        allTargets<T>(type).filter { it.overridable() }

    /**
     * The targets of the given kind that answer to one of the keys [filters] (3D anchors or
     * configuration keys); every target when no key is given.
     */
    fun <T : BaseTarget> filteredTargets(type: ModifiableType, vararg filters: String): List<T> =
        allTargets<T>(type).filter { filters.isEmpty() || it.answersTo(*filters) }

    /** The targets of [filteredTargets] whose part the user may change. */
    fun <T : BaseTarget> overridableTargets(type: ModifiableType, vararg filters: String): List<T> =
        filteredTargets<T>(type, *filters).filter { it.overridable() }
}
