package com.talrerel.osmose.core.model.interfaces.parts

import java.io.Serializable

/**
 * Where a part (accessory or shade) sits in a configuration: its [location] in the hierarchy of
 * the configuration, and its [compatibility], that is the container (assembly or dressing) and
 * the target (location or zone) whose compatible parts may be put there. Two instances with the
 * same values are equal, so an instance can key the parts of a configuration. Instances order by
 * level, parent, container, target, then instance id (none first) and covered targets.
 */
class PartInstance private constructor(
    private val instanceId: Long?,
    private val location: PartLocation,
    private val compatibility: PartCompatibility,
) : Serializable, Comparable<PartInstance> {
    /** Id of the instance in its configuration, or null when not assigned yet. */
    fun instanceId(): Long? = instanceId

    /** Where the part sits. */
    fun location(): PartLocation = location

    /** Which parts may sit there. */
    fun compatibility(): PartCompatibility = compatibility

    override fun equals(other: Any?): Boolean =
        other is PartInstance &&
            other.instanceId == instanceId &&
            other.location == location &&
            other.compatibility == compatibility

    override fun hashCode(): Int {
        var hash = instanceId?.hashCode() ?: 0
        hash = 31 * hash + location.hashCode()
        return 31 * hash + compatibility.hashCode()
    }

    override fun compareTo(other: PartInstance): Int =
        compareValuesBy(
            this,
            other,
            { it.location.level },
            { it.location.parentId },
            { it.compatibility.containerId },
            { it.compatibility.targetId },
            { it.instanceId },
            { it.location.targets?.joinToString("|") { target -> "${target.target}/${target.containerId}" } },
        )

    override fun toString(): String = "PartInstance($instanceId, $location, $compatibility)"

    /**
     * Position of a part in the configuration: its depth [level], the instance id of its
     * [parentId] (-1 for the configuration itself), and the [targets] it covers there.
     */
    data class PartLocation(
        @JvmField val level: Long,
        @JvmField val parentId: Long,
        @JvmField val targets: List<PartTarget>?,
    ) : Serializable {
        /** The 3D targets (anchor names) of the location. */
        val targetsFor3D: List<String>
            get() = targets.orEmpty().map { it.targetForCompatibility }
    }

    /**
     * The [containerId] (assembly or dressing, negative when none) and the [targetId] (assembly
     * location or zone) a part must be compatible with.
     */
    data class PartCompatibility(
        @JvmField val containerId: Long,
        @JvmField val targetId: Long,
    ) : Serializable

    /**
     * One target covered by a part: a material or location key, with the id of the instance
     * holding it when known.
     */
    data class PartTarget(
        @JvmField val target: String?,
        @JvmField val containerId: Long?,
    ) : Serializable {
        /** The target as the compatibility checks compare it; empty when unknown. */
        val targetForCompatibility: String
            get() = target.orEmpty()

        companion object {
            /** One target per given id, in order; a null collection gives no target. */
            @JvmStatic
            fun from(ids: kotlin.collections.Collection<*>?): List<PartTarget> =
                ids?.map { PartTarget(it?.toString(), null) } ?: emptyList()

            /** A list holding the single given target. */
            @JvmStatic
            fun fromAsList(target: String?, containerId: Long?): List<PartTarget> =
                listOf(PartTarget(target, containerId))
        }
    }

    companion object {
        /** An instance with the given values. */
        @JvmStatic
        fun from(
            instanceId: Long?,
            location: PartLocation,
            compatibility: PartCompatibility,
        ): PartInstance = PartInstance(instanceId, location, compatibility)

        /**
         * An instance of the old accessory system, known only by its location: it has no
         * container nor target (both -1).
         */
        @JvmStatic
        fun oldAccessorySystemPartial(location: PartLocation): PartInstance =
            PartInstance(null, location, PartCompatibility(-1L, -1L))
    }
}
