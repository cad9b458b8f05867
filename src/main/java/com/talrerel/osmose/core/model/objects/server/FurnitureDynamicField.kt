package com.talrerel.osmose.core.model.objects.server

/**
 * The value a furniture gives one [ProductSheetField]. The field itself is linked afterwards,
 * and gives the value its name, icon and units.
 */
class FurnitureDynamicField(
    private val id: Long,
    private val furnitureId: Long,
    private val dynamicFieldId: Long,
    private val value: String?,
) {
    private var linkedItem: ProductSheetField? = null

    /** Server id of the value. */
    fun id(): Long = id

    /** Id of the furniture. */
    fun furnitureId(): Long = furnitureId

    /** Id of the product sheet field. */
    fun dynamicFieldId(): Long = dynamicFieldId

    /** The raw value, or null. */
    fun value(): String? = value

    /** The linked product sheet field, or null when it is not linked or not found. */
    fun linkedItem(): ProductSheetField? = linkedItem

    /** Links the product sheet field; null unlinks it. */
    fun setLinkedItem(field: ProductSheetField?) {
        linkedItem = field
    }

    /** Name of the linked field; empty when none is linked. */
    fun name(): String = linkedItem?.name().orEmpty()

    /** Icon of the linked field, or null. */
    fun icon(): String? = linkedItem?.icon()

    /** Whether the linked field holds numbers. */
    val isNumeric: Boolean
        get() = linkedItem?.type()?.isNumeric ?: false

    /** The value followed by the linked field's units when it has some, for example "12 kg". */
    fun valueAsString(): String {
        val text = value.orEmpty()
        val units = linkedItem?.units()
        return if (units.isNullOrBlank() || text.isEmpty()) text else "$text $units"
    }
}
