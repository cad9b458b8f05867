package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import java.math.BigDecimal

/**
 * An accessory put on an assembly location of a structure or of another accessory. It is built
 * from an [AccessoryTempData].
 */
class Accessory(data: AccessoryTempData) : BasePart<Accessory>(
    data.id,
    data.name,
    data.reference,
    data.internalReference,
    data.price,
    data.description,
    data.family,
    data.position,
    checkNotNull(data.relationship) { "Accessory ${data.id} has no relationship" },
) {
    /** Whether the accessory is modular: the user can move it and its children together. */
    @JvmField
    val isModular: Boolean = data.isModular

    private val catalogId: Long? = data.catalogId
    private val surface: BigDecimal? = data.surface

    /** Id of the catalogue of the accessory, or null. */
    fun catalogId(): Long? = catalogId

    /** Surface the shades of the accessory cover, or null. */
    fun surface(): BigDecimal? = surface

    /**
     * Id the parts put on this accessory name as their parent: the instance id of the
     * accessory in its configuration, -1 when it has none.
     */
    fun idAsParent(): Long = relationship().instanceId() ?: -1L

    override fun fileableType(): String = "accessory"

    /**
     * The values of one accessory. One instance may be reused: [Accessory] copies what it needs.
     */
    class AccessoryTempData {
        var id: Long = 0L
        var name: String = ""
        var reference: String = ""
        var internalReference: String = ""
        var price: BigDecimal? = null
        var description: String? = null
        var family: String? = null
        var position: Long = 0L
        var relationship: PartInstance? = null
        var catalogId: Long? = null
        var surface: BigDecimal? = null
        var isModular: Boolean = false
    }
}
