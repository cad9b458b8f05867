package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.furniture.SearchField

/**
 * A field of the product sheet (datasheet) that a catalogue defines: its name, icon, units, and
 * how the furniture search uses it. It is built from a [ProductSheetFieldTempData].
 */
class ProductSheetField(data: ProductSheetFieldTempData) {
    private val id: Long = data.id
    private val type: FieldType = data.type
    private val name: String = data.name
    private val position: Long = data.position
    private val icon: String? = data.icon
    private val units: String? = data.units
    private val predefinedSearchField: SearchField? = data.predefinedSearchField
    private val searchType: FieldSearchType = data.searchType
    private val searchName: String? = data.searchName

    /** Server id of the field. */
    fun id(): Long = id

    /** Type of the field's values. */
    fun type(): FieldType = type

    /** Name of the field. */
    fun name(): String = name

    /** Position given by the back office. */
    fun position(): Long = position

    /** Icon (a glyph of the catalogue's symbols font), or null. */
    fun icon(): String? = icon

    /** Units of the field's values, or null. */
    fun units(): String? = units

    /** The predefined search field the field stands for, or null. */
    fun predefinedSearchField(): SearchField? = predefinedSearchField

    /** How the furniture search uses the field. */
    fun searchType(): FieldSearchType = searchType

    /** Name the search shows for the field, or null. */
    fun searchName(): String? = searchName

    override fun toString(): String = "ProductSheetField($id, $name)"

    /**
     * The values of one field row. One instance may be reused for several rows:
     * [ProductSheetField] copies what it needs.
     */
    class ProductSheetFieldTempData {
        var id: Long = 0L
        var type: FieldType = FieldType.TEXT
        var name: String = ""
        var position: Long = 0L
        var icon: String? = null
        var units: String? = null
        var predefinedSearchField: SearchField? = null
        var searchType: FieldSearchType = FieldSearchType.NONE
        var searchName: String? = null
    }
}
