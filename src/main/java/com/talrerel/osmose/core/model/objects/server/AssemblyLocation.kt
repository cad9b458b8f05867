package com.talrerel.osmose.core.model.objects.server

/**
 * An assembly location of a structure or accessory: a place that takes an accessory. It is built
 * from an [AssemblyLocationTempData].
 */
class AssemblyLocation(data: AssemblyLocationTempData) : BaseTarget(
    data.id,
    data.name,
    data.position,
    data.autoApplyEverywhere,
    data.overridable,
    data.configKeys.toSet(),
) {
    private val internalId: String? = data.internalId
    private val tags: Tags = Tags(data.tags.toSet())
    private val removable: Boolean = data.isRemovable

    /** Key of the location in the 3D model of its holder, or null. */
    fun internalId(): String? = internalId

    /** Tags of the location; locations with compatible tags take the same accessories. */
    fun tags(): Tags = tags

    /** Whether the accessory put on the location may be taken off. */
    fun isRemovable(): Boolean = removable

    /** Whether the shades of the accessory put on the location may be chosen from it. */
    fun allowShadePanel(): Boolean = true

    /** Whether the location answers to one of [keys]: its 3D key or one of its configuration keys. */
    override fun answersTo(vararg keys: String): Boolean = internalId in keys || super.answersTo(*keys)

    override fun fileableType(): String = "assembly_location"

    /**
     * The tags of a location.
     */
    class Tags(private val values: Set<String>) {
        /** Whether these tags and [other] have at least one tag in common. */
        fun isCompatibleWith(other: Tags): Boolean = values.any { it in other.values }

        override fun toString(): String = values.toString()
    }

    /**
     * The values of one assembly location. One instance may be reused: [AssemblyLocation] copies
     * what it needs.
     */
    class AssemblyLocationTempData {
        var id: Long = 0L
        var name: String = ""
        var position: Long = 0L
        var autoApplyEverywhere: Boolean = false
        var overridable: Boolean = false
        var configKeys: kotlin.collections.Collection<String> = emptyList()
        var internalId: String? = null
        var tags: kotlin.collections.Collection<String> = emptyList()
        var isRemovable: Boolean = false
    }
}
