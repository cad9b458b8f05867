package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * A zone of a structure or accessory: the materials a shade covers. It is built from a
 * [ZoneTempData].
 */
class Zone(data: ZoneTempData) : BaseTarget(
    data.id,
    data.name,
    data.position,
    data.autoApplyEverywhere,
    data.overridable,
    data.configKeys.toSet(),
) {
    private val materialIds: List<String> = data.materialIds.toList()
    private val rotationIncrement: Float? = data.rotationIncrement

    /** Ids of the materials of the 3D model the zone covers. */
    fun materialIds(): List<String> = materialIds

    override fun fileableType(): String = "zone"

    /** Whether one of [keys] is one of the zone's materials (its 3D anchors) or configuration keys. */
    override fun answersTo(vararg keys: String): Boolean = keys.any { it in materialIds } || super.answersTo(*keys)

    /** Whether the user may search the zone's shades by tag or text. */
    fun filterable(): Boolean = true

    /**
     * Step, in degrees, by which the user turns the shade put on the zone, whatever the
     * [configuration] and [accessory] holding it; null when it does not turn.
     */
    @Suppress("UNUSED_PARAMETER")
    fun rotationIncrement(configuration: Configuration, accessory: Accessory?): Float? = rotationIncrement

    /** Whether the shade put on the zone turns, whatever the [configuration] and [accessory] holding it. */
    fun hasRotationIncrement(configuration: Configuration, accessory: Accessory?): Boolean =
        (rotationIncrement(configuration, accessory) ?: 0f) != 0f

    companion object {
        /**
         * The material ids stored as one text, separated by `|`; an empty text gives none.
         */
        @JvmStatic
        fun materialIdsFromString(text: String): List<String> =
            if (text.isEmpty()) emptyList() else text.split('|')
    }

    /**
     * The values of one zone. One instance may be reused: [Zone] copies what it needs.
     */
    class ZoneTempData {
        var id: Long = 0L
        var name: String = ""
        var position: Long = 0L
        var autoApplyEverywhere: Boolean = false
        var overridable: Boolean = false
        var configKeys: kotlin.collections.Collection<String> = emptyList()
        var materialIds: kotlin.collections.Collection<String> = emptyList()
        var rotationIncrement: Float? = null
    }
}
