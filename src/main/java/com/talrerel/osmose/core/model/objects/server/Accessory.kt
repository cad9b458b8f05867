package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.objects.runtime.Transformations
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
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
), Modifiable {
    /** Whether the accessory is modular: the user can move it and its children together. */
    @JvmField
    val isModular: Boolean = data.isModular

    private val catalogId: Long? = data.catalogId
    private val surface: BigDecimal? = data.surface
    private val shadeOpacityStyle: ShadeOpacityStyle = data.shadeOpacityStyle
    private val shadeRotationStyle: ShadeRotationStyle = data.shadeRotationStyle
    private var targets = ModifiableTargets()
    private var transformations: Transformations? = null

    /** Id of the catalogue of the accessory, or null. */
    fun catalogId(): Long? = catalogId

    /** Surface the shades of the accessory cover, or null. */
    override fun surface(): BigDecimal? = surface

    /** Whether its shades are opaque. */
    fun shadeOpacityStyle(): ShadeOpacityStyle = shadeOpacityStyle

    /** Whether its shades are rotated. */
    fun shadeRotationStyle(): ShadeRotationStyle = shadeRotationStyle

    /**
     * Id the parts put on this accessory name as their parent: the instance id of the
     * accessory in its configuration, -1 when it has none.
     */
    override fun idAsParent(): Long = relationship().instanceId() ?: -1L

    /** Depth of the accessory: the level of its instance. */
    override fun level(): Long = relationship().location().level

    /** The assembly location the accessory sits on in its configuration, or null. */
    override fun parentLocation(): AssemblyLocation? =
        configuration().targetForInstance(relationship(), ModifiableType.ACCESSORIES) as? AssemblyLocation

    override fun <T : BaseTarget> targets(type: ModifiableType): Map<Long, T> = targets.of(type)

    /** Sets the targets of kind [type] the accessory offers, as its construction data gives them. */
    fun setTargets(type: ModifiableType, targets: kotlin.collections.Collection<BaseTarget>) {
        this.targets.set(type, targets)
    }

    /** Places the accessory with [transformations], as stored with its configuration. */
    fun setTransformations(transformations: Transformations?) {
        this.transformations = transformations
    }

    override fun fileableType(): String = "accessory"

    override fun partType(): ModelType = ModelType.accessory

    /** The copy shares the targets of the accessory, which are server data. */
    override fun copyWithoutRuntimeInfo(relationship: PartInstance): Accessory =
        Accessory(
            AccessoryTempData().also {
                it.id = id()
                it.name = name()
                it.reference = reference()
                it.internalReference = internalReference()
                it.price = price()
                it.description = description()
                it.family = family()
                it.position = position()
                it.relationship = relationship
                it.catalogId = catalogId
                it.surface = surface
                it.isModular = isModular
                it.shadeOpacityStyle = shadeOpacityStyle
                it.shadeRotationStyle = shadeRotationStyle
            }
        ).also {
            it.targets = targets
            it.setPhoto(photo())
        }

    /**
     * Orders accessories so that each comes after the accessory it sits on: by level, then by
     * position, then by id.
     */
    class Comparator : java.util.Comparator<Accessory> {
        override fun compare(first: Accessory, second: Accessory): Int =
            compareValuesBy(first, second, { it.level() }, { it.position() }, { it.id() })
    }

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
        var shadeOpacityStyle: ShadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED
        var shadeRotationStyle: ShadeRotationStyle = ShadeRotationStyle.DEACTIVATED
    }
}
