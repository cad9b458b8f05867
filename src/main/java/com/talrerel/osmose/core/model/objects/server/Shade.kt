package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import java.math.BigDecimal

/**
 * A shade (colour or material) that covers a zone of a structure or accessory. It is built from a
 * [ShadeTempData] that the cache fills row by row.
 */
class Shade(data: ShadeTempData) : BasePart<Shade>(
    data.id,
    data.name,
    data.reference,
    data.internalReference,
    data.price,
    data.description,
    data.family,
    data.position,
    checkNotNull(data.relationship) { "Shade ${data.id} has no relationship" },
), Taggable {
    private val ecotax: BigDecimal? = data.ecotax
    private val catalogId: Long? = data.catalogId
    private val surface: BigDecimal? = data.surface
    private val unit: String? = data.unit
    private val categories: List<String> = splitList(data.categoriesAsString)
    private val classifier: String? = data.classifier
    private val configChoices: List<String> = splitList(data.configChoice)

    private var shadeCategories: List<ShadeCategory> = emptyList()

    /** Surface the shade has to cover where it is displayed, or null when unknown. */
    var surfaceToFill: BigDecimal? = null

    /** Eco-tax of the shade, or null. */
    fun ecotax(): BigDecimal? = ecotax

    /** The target (a [Zone]) the shade covers on the configuration it is linked to, or null. */
    fun parentTarget(): BaseTarget? =
        configuration().targetForInstance(relationship(), Modifiable.ModifiableType.SHADES)

    /** Id of the catalogue of the shade, or null. */
    fun catalogId(): Long? = catalogId

    /** Surface of the shade, or null. */
    fun surface(): BigDecimal? = surface

    /** Unit the shade is sold in, or null. */
    fun unit(): String? = unit

    /** Names of the categories of the shade. */
    fun categories(): List<String> = categories

    /** The categories the shade is filed under, once the cache has linked them; empty before. */
    fun shadeCategories(): List<ShadeCategory> = shadeCategories

    /** Sets the categories the shade is filed under. */
    fun setShadeCategories(categories: List<ShadeCategory>) {
        shadeCategories = categories
    }

    /** Classifier of the shade, or null. */
    fun classifier(): String? = classifier

    /** Configuration choices (config keys) the shade answers to. */
    fun configChoices(): List<String> = configChoices

    /** The rotation offset of the shade as stored with its configuration, or null. */
    var rotationOffset: Float? = null

    override fun fileableType(): String = "shade"

    override fun partType(): ModelType = ModelType.shade

    override fun copyWithoutRuntimeInfo(relationship: PartInstance): Shade =
        Shade(
            ShadeTempData().also {
                it.id = id()
                it.name = name()
                it.price = price()
                it.ecotax = ecotax
                it.catalogId = catalogId
                it.reference = reference()
                it.internalReference = internalReference()
                it.relationship = relationship
                it.surface = surface
                it.unit = unit
                it.description = description().orEmpty()
                it.categoriesAsString = categories.joinToString("|")
                it.position = position()
                it.family = family()
                it.classifier = classifier
                it.configChoice = configChoices.joinToString("|")
            }
        ).also {
            it.setPhoto(photo())
            it.setShadeCategories(shadeCategories)
        }

    /** Takes the runtime info of [other]: its configuration and the surface it had to fill. */
    override fun copyRuntimeInfo(other: Shade) {
        super.copyRuntimeInfo(other)
        surfaceToFill = other.surfaceToFill
    }

    /**
     * The values of one shade row. One instance may be reused for several rows: [Shade] copies
     * what it needs.
     */
    class ShadeTempData {
        var id: Long = 0L
        var name: String = ""
        var price: BigDecimal? = null
        var ecotax: BigDecimal? = null
        var catalogId: Long? = null
        var reference: String = ""
        var internalReference: String = ""
        var relationship: PartInstance? = null
        var surface: BigDecimal? = null
        var unit: String? = null
        var description: String = ""
        var categoriesAsString: String? = null
        var position: Long = 0L
        var family: String? = null
        var classifier: String? = null
        var configChoice: String? = null
    }

    private companion object {
        /** Splits a "|"-separated column into its non-blank entries. */
        fun splitList(value: String?): List<String> =
            value?.split('|')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
    }
}
