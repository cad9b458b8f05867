package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import text.Pair

/**
 * A furniture of a catalogue: what it is built from (structure, assembly, dressing), how it can
 * be configured, and the data its datasheet shows. It is built from a [FurnitureTempData].
 */
class Furniture(data: FurnitureTempData) : PhotoableSingle, CategoryChild {
    private val id: Long = data.id
    private val name: String = data.name
    private val reference: String = data.reference
    private val description: String? = data.description
    private val shortDescription: String? = data.shortDescription
    private val catalog: Catalog? = data.catalog
    private val dressingId: Long? = data.dressingId
    private val assemblyId: Long? = data.assemblyId
    private val defaultThemeId: Long? = data.defaultThemeId
    private val defaultShadeCategoryId: Long? = data.defaultShadeCategoryId
    private val accessoryConfig: AccessoryConfig = data.accessoryConfig
    private val shadeConfig: ShadeConfig = data.shadeConfig
    private val url: String? = data.url
    private val position: Long = data.position
    private val x: Double? = data.x
    private val y: Double? = data.y
    private val z: Double? = data.z
    private val diameter: Double? = data.diameter
    private val volume: Double? = data.volume
    private val weight: Double? = data.weight
    private val maxLoad: Double? = data.maxLoad
    private val symbols: String? = data.symbols
    private val size: String? = data.size
    private val colors: String? = data.colors
    private val materials: String? = data.materials
    private val parcelCount: Int? = data.parcelCount
    private val albumPhotos: MutableList<Photo> = ArrayList()
    private val dynamicFields: MutableList<FurnitureDynamicField> = ArrayList()
    private var mainPhoto: Photo? = null
    private var pendingVariantId: Long? = null

    /** Id of the collection the furniture belongs to, or null when it belongs to none. */
    val collectionId: Long? = data.collectionId

    /** Id of the structure of the furniture, or null when it has none. */
    val structureId: Long? = data.structureId

    /** Id of the predefined project the furniture opens, or null. */
    val predefinedProjectId: Long? = data.predefinedProjectId

    /** Id of the configuration the furniture opens by default, or null. */
    val defaultConfigId: Long? = data.defaultConfigId

    /** Whether the furniture is modular. */
    @JvmField
    val isModular: Boolean = data.isModular

    /** Whether the furniture can be added to the cart. */
    val canBeAddedToCart: Boolean = data.canBeAddedToCart

    /** Whether the theme button is shown for the furniture. */
    val displayThemes: Boolean = data.displayThemes

    /** Whether the furniture can be shown in 3D. */
    val isDisplayable: Boolean = data.isDisplayable

    /** Server id of the furniture. */
    fun id(): Long = id

    /** Name of the furniture. */
    fun name(): String = name

    /** Reference of the furniture; empty when unset. */
    fun reference(): String = reference

    /** Family of the furniture: the catalogue gives furniture none, so always null. */
    fun family(): String? = null

    /** Description, or null. */
    fun description(): String? = description

    /** Short description, or null. */
    fun shortDescription(): String? = shortDescription

    /** The catalogue of the furniture. */
    fun catalog(): Catalog = checkNotNull(catalog) { "Furniture $id has no catalog" }

    /** Id of the dressing (the shades set) of the furniture, or null. */
    fun dressingId(): Long? = dressingId

    /** Id of the assembly (the accessories set) of the furniture, or null. */
    fun assemblyId(): Long? = assemblyId

    /** Id of the dressing theme applied by default, or null. */
    fun defaultThemeId(): Long? = defaultThemeId

    /** Id of the shade category opened by default, or null. */
    fun defaultShadeCategoryId(): Long? = defaultShadeCategoryId

    /** How the accessories can be configured. */
    fun accessoryConfig(): AccessoryConfig = accessoryConfig

    /** How the shades can be configured. */
    fun shadeConfig(): ShadeConfig = shadeConfig

    /** Web link of the furniture, or null. */
    fun url(): String? = url

    /** Whether the furniture has a web link. */
    fun hasUrl(): Boolean = !url.isNullOrBlank()

    /** Position given by the back office. */
    fun position(): Long = position

    /** First dimension, or null. */
    fun x(): Double? = x

    /** Second dimension, or null. */
    fun y(): Double? = y

    /** Third dimension, or null. */
    fun z(): Double? = z

    /** Diameter, or null. */
    fun diameter(): Double? = diameter

    /** Volume, or null. */
    fun volume(): Double? = volume

    /** Weight, or null. */
    fun weight(): Double? = weight

    /** Largest load, or null. */
    fun maxLoad(): Double? = maxLoad

    /** Symbols (glyphs of the catalogue's symbols font), or null. */
    fun symbols(): String? = symbols

    /** Size, as text, or null. */
    fun size(): String? = size

    /** Colours, as text, or null. */
    fun colors(): String? = colors

    /** Materials, as text, or null. */
    fun materials(): String? = materials

    /** Number of parcels, or null. */
    fun parcelCount(): Int? = parcelCount

    /** Whether the first dimension is set. */
    fun hasX(): Boolean = x != null

    /** Whether the second dimension is set. */
    fun hasY(): Boolean = y != null

    /** Whether the third dimension is set. */
    fun hasZ(): Boolean = z != null

    /** Whether the diameter is set. */
    fun hasDiameter(): Boolean = diameter != null

    /** Whether the volume is set. */
    fun hasVolume(): Boolean = volume != null

    /** Whether the weight is set. */
    fun hasWeight(): Boolean = weight != null

    /** Whether the largest load is set. */
    fun hasMaxLoad(): Boolean = maxLoad != null

    /** Whether symbols are set. */
    fun hasSymbols(): Boolean = !symbols.isNullOrEmpty()

    /** Whether the size is set. */
    fun hasSize(): Boolean = !size.isNullOrEmpty()

    /** Whether colours are set. */
    fun hasColors(): Boolean = !colors.isNullOrEmpty()

    /** Whether materials are set. */
    fun hasMaterials(): Boolean = !materials.isNullOrEmpty()

    /** Whether the number of parcels is set. */
    fun hasParcelCount(): Boolean = parcelCount != null

    /**
     * Number of entries the datasheet details show: the reference, each measure and text that is
     * set, and every dynamic field.
     */
    fun detailsCount(): Int =
        listOf(
            reference.isNotEmpty(), hasX(), hasZ(), hasY(), hasDiameter(), hasVolume(), hasWeight(),
            hasMaxLoad(), hasSymbols(), hasSize(), hasColors(), hasMaterials(), hasParcelCount(),
        ).count { it } + dynamicFields.size

    /** The width, as the datasheet shows it, in centimetres, followed by the unit when [withUnit]. */
    fun getXAsString(withUnit: Boolean): String = measure(x, "cm", withUnit)

    /** The height, as [getXAsString] shows it. */
    fun getYAsString(withUnit: Boolean): String = measure(y, "cm", withUnit)

    /** The depth, as [getXAsString] shows it. */
    fun getZAsString(withUnit: Boolean): String = measure(z, "cm", withUnit)

    /** The diameter, as [getXAsString] shows it. */
    fun diameterAsString(withUnit: Boolean): String = measure(diameter, "cm", withUnit)

    /** The volume in cubic metres, followed by the unit when [withUnit]. */
    fun volumeAsString(withUnit: Boolean): String = measure(volume, "m³", withUnit)

    /** The weight in kilograms, followed by the unit. */
    fun weightAsStringWithUnit(): String = measure(weight, "kg", true)

    /** The maximum load in kilograms, followed by the unit when [withUnit]. */
    fun maxLoadAsString(withUnit: Boolean): String = measure(maxLoad, "kg", withUnit)

    /** [value] in the user's number format (empty when null), then [unit] when [withUnit]. */
    private fun measure(value: Double?, unit: String, withUnit: Boolean): String {
        value ?: return ""
        val number = java.text.NumberFormat.getNumberInstance().format(value)
        return if (withUnit) "$number $unit" else number
    }

    /** The photos of the album, in order; the photo loader fills it. */
    fun albumPhotos(): MutableList<Photo> = albumPhotos

    /** Whether the album has photos. */
    fun hasAlbum(): Boolean = albumPhotos.isNotEmpty()

    /** The main photo, or null. */
    fun mainPhoto(): Photo? = mainPhoto

    /** The dynamic fields of the datasheet; the data layer fills it. */
    fun dynamicFields(): MutableList<FurnitureDynamicField> = dynamicFields

    /** Variant to apply when the furniture is next loaded, or null. */
    fun pendingVariantId(): Long? = pendingVariantId

    /** Sets the variant to apply when the furniture is next loaded. */
    fun setPendingVariantId(variantId: Long?) {
        pendingVariantId = variantId
    }

    /** Goes back to the default variant. */
    fun resetDefaultVariant() {
        pendingVariantId = null
    }

    override fun getFileableInfo(): Pair<String, Long> = Pair("furniture", id)

    override fun photo(): Photo? = mainPhoto

    override fun setPhoto(photo: Photo?) {
        mainPhoto = photo
    }

    override fun toString(): String = "Furniture($id, $name)"

    /**
     * The values of one furniture. One instance may be reused: [Furniture] copies what it needs.
     */
    class FurnitureTempData {
        var id: Long = 0L
        var name: String = ""
        var reference: String = ""
        var description: String? = null
        var shortDescription: String? = null
        var catalog: Catalog? = null
        var collectionId: Long? = null
        var structureId: Long? = null
        var dressingId: Long? = null
        var assemblyId: Long? = null
        var defaultThemeId: Long? = null
        var defaultShadeCategoryId: Long? = null
        var predefinedProjectId: Long? = null
        var defaultConfigId: Long? = null
        var accessoryConfig: AccessoryConfig = AccessoryConfig.NO_CONFIG
        var shadeConfig: ShadeConfig = ShadeConfig.NO_CONFIG
        var isModular: Boolean = false
        var canBeAddedToCart: Boolean = false
        var displayThemes: Boolean = false
        var isDisplayable: Boolean = false
        var url: String? = null
        var position: Long = 0L
        var x: Double? = null
        var y: Double? = null
        var z: Double? = null
        var diameter: Double? = null
        var volume: Double? = null
        var weight: Double? = null
        var maxLoad: Double? = null
        var symbols: String? = null
        var size: String? = null
        var colors: String? = null
        var materials: String? = null
        var parcelCount: Int? = null
    }
}
