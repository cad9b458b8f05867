package com.talrerel.osmose.core.model.objects.server

import app.core.common.PhotoStyle
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import text.Pair

/**
 * A catalogue: its texts, display settings, sorting orders, search settings and parametric
 * limits. It is built from a [CatalogTempData] that the cache fills row by row.
 */
class Catalog(data: CatalogTempData) : PhotoableSingle {
    /** Server id of the catalogue. */
    val id: Long = data.id

    private val name: String = data.name
    private val shortName: String = data.shortName
    private val description: String = data.description

    /**
     * Tabs the datasheet shows, in order. The list is the catalogue's own: the datasheet may
     * reorder it.
     */
    val furnitureDescriptionTabs: MutableList<FurnitureDescTabs.ServerTabs> =
        data.furnitureDescriptionTabs

    private val visualizationMode: Mode3d = data.visualizationMode
    private val companyId: Long? = data.companyId
    private val catalogThumbnailPhotoStyle: PhotoStyle? = data.catalogThumbnailPhotoStyle
    private val categoryPhotoStyle: PhotoStyle? = data.categoryPhotoStyle
    private val accessoriesPhotoStyle: PhotoStyle? = data.accessoriesPhotoStyle
    private val shadesPhotoStyle: PhotoStyle? = data.shadesPhotoStyle
    private val shadeCategoriesPhotoStyle: PhotoStyle? = data.shadeCategoriesPhotoStyle
    private val xDimensionName: String = data.xDimensionName
    private val yDimensionName: String = data.yDimensionName
    private val zDimensionName: String = data.zDimensionName
    private val currency: String = data.currency
    private val primaryCategoryId: Long = data.primaryCategoryId
    private val secondaryCategoryId: Long = data.secondaryCategoryId
    private val displayDatasheet: Boolean = data.displayDatasheet
    private val displayExtendedCells: Boolean = data.displayExtendedCells
    private val defaultPriceCoefficient: Double = data.defaultPriceCoefficient
    private val optionStrings: List<String?> = listOf(
        data.optionString1, data.optionString2, data.optionString3, data.optionString4, data.optionString5,
    )
    private val optionNumbers: List<String?> = listOf(
        data.optionNumber1, data.optionNumber2, data.optionNumber3, data.optionNumber4, data.optionNumber5,
    )
    private val parametric: Parametric = Parametric(data.parametricTempData)
    private val sorting: Sorting = Sorting(data.sortingTempData)
    private val searchConfiguration: SearchConfiguration = SearchConfiguration(data.searchTempData)
    private val measurementSystem: MeasurementSystem = data.measurementSystem

    /** Languages the catalogue's texts are read in. */
    val translationChoice: TranslationChoice = data.translationChoice

    /** Font holding the symbols the datasheet draws, or null when the catalogue has none. */
    var symbolsFont: Document? = null

    private var photo: Photo? = null

    /** Name of the catalogue. */
    fun name(): String = name

    /** Short name of the catalogue. */
    fun shortName(): String = shortName

    /** Description of the catalogue. */
    fun description(): String = description

    /** 3D mode the catalogue opens in; [Mode3d.USE_COMPANY_VALUE] defers to its company. */
    fun visualizationMode(): Mode3d = visualizationMode

    /** Id of the company owning the catalogue, or null. */
    fun companyId(): Long? = companyId

    /** How the catalogue thumbnail is drawn. */
    fun catalogThumbnailPhotoStyle(): PhotoStyle? = catalogThumbnailPhotoStyle

    /** How category photos are drawn. */
    fun categoryPhotoStyle(): PhotoStyle? = categoryPhotoStyle

    /** How accessory photos are drawn. */
    fun accessoriesPhotoStyle(): PhotoStyle? = accessoriesPhotoStyle

    /** How shade photos are drawn. */
    fun shadesPhotoStyle(): PhotoStyle? = shadesPhotoStyle

    /** How shade category photos are drawn. */
    fun shadeCategoriesPhotoStyle(): PhotoStyle? = shadeCategoriesPhotoStyle

    /** Name of the first dimension, for example "Width". */
    fun xDimensionName(): String = xDimensionName

    /** Name of the second dimension. */
    fun yDimensionName(): String = yDimensionName

    /** Name of the third dimension. */
    fun zDimensionName(): String = zDimensionName

    /** Currency prices are shown in. */
    fun currency(): String = currency

    /** Id of the primary category. */
    fun primaryCategoryId(): Long = primaryCategoryId

    /** Id of the secondary category. */
    fun secondaryCategoryId(): Long = secondaryCategoryId

    /** Whether the furniture datasheet is shown. */
    fun datasheet(): Boolean = displayDatasheet

    /** Whether the extended cells are shown. */
    fun displayExtendedCells(): Boolean = displayExtendedCells

    /** Coefficient applied to the prices of the catalogue. */
    fun defaultPriceCoefficient(): Double = defaultPriceCoefficient

    /** The five text options of the catalogue, in order; unset ones are null. */
    fun optionStrings(): List<String?> = optionStrings

    /** The five number options of the catalogue, in order; unset ones are null. */
    fun optionNumbers(): List<String?> = optionNumbers

    /** Limits of the parametric configurator. */
    fun parametric(): Parametric = parametric

    /** Orders the catalogue lists each kind of item in. */
    fun sorting(): Sorting = sorting

    /** Settings of the furniture search. */
    fun searchConfiguration(): SearchConfiguration = searchConfiguration

    /** Units of the catalogue. */
    fun measurementSystem(): MeasurementSystem = measurementSystem

    /** Font holding the symbols the datasheet draws, or null. */
    fun symbolsFont(): Document? = symbolsFont

    override fun getFileableInfo(): Pair<String, Long> = Pair("catalog", id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    override fun toString(): String = "Catalog($id, $name)"

    /**
     * Orders, one per kind of item.
     */
    class Sorting internal constructor(data: CatalogTempData.SortingTempData) {
        /** Order of accessories. */
        val accessories: SortingOrder = data.accessories

        /** Order of assembly locations. */
        val assemblyLocations: SortingOrder = data.assemblyLocations

        /** Order of assembly themes. */
        val assemblyThemes: SortingOrder = data.assemblyThemes

        /** Order of server captures. */
        val serverCaptures: SortingOrder = data.serverCaptures

        /** Order of categories. */
        val categories: SortingOrder = data.categories

        /** Order of dressing themes. */
        val dressingThemes: SortingOrder = data.dressingThemes

        /** Order of furniture. */
        val furnitures: SortingOrder = data.furnitures

        /** Order of furniture variants. */
        val furnitureVariants: SortingOrder = data.furnitureVariants

        /** Order of shades. */
        val shades: SortingOrder = data.shades

        /** Order of shade categories. */
        val shadeCategories: SortingOrder = data.shadeCategories

        /** Order of tags. */
        val tags: SortingOrder = data.tags

        /** Order of zones. */
        val zones: SortingOrder = data.zones
    }

    /**
     * Bounds of the parametric configurator; null values are unset.
     */
    class Parametric internal constructor(data: CatalogTempData.ParametricTempData) {
        /** Default depth. */
        val depthDefault: Double? = data.depthDefault

        /** Largest depth. */
        val depthMax: Double? = data.depthMax

        /** Smallest depth. */
        val depthMin: Double? = data.depthMin

        /** Default height. */
        val heightDefault: Double? = data.heightDefault

        /** Largest height. */
        val heightMax: Double? = data.heightMax

        /** Smallest height. */
        val heightMin: Double? = data.heightMin

        /** Default width. */
        val widthDefault: Double? = data.widthDefault

        /** Largest width. */
        val widthMax: Double? = data.widthMax

        /** Smallest width. */
        val widthMin: Double? = data.widthMin

        /** Largest door. */
        val doorMaximumSize: Double? = data.doorMaximumSize

        /** Smallest door. */
        val doorMinimumSize: Double? = data.doorMinimumSize
    }

    /**
     * Which fields the furniture search offers, and under which names.
     */
    class SearchConfiguration internal constructor(data: CatalogTempData.SearchTempData) {
        /** First dimension. */
        val xItem = SearchItem(SearchField.X, data.xSearchEnabled, data.xSearchName)

        /** Second dimension. */
        val yItem = SearchItem(SearchField.Y, data.ySearchEnabled, data.ySearchName)

        /** Third dimension. */
        val zItem = SearchItem(SearchField.Z, data.zSearchEnabled, data.zSearchName)

        /** Name. */
        val nameItem = SearchItem(SearchField.NAME, data.nameSearchEnabled, data.nameSearchName)

        /** Reference. */
        val referenceItem =
            SearchItem(SearchField.REFERENCE, data.referenceSearchEnabled, data.referenceSearchName)

        /** Collection. */
        val collectionItem =
            SearchItem(SearchField.COLLECTION, data.collectionSearchEnabled, data.collectionSearchName)

        /** Provider. */
        val providerItem =
            SearchItem(SearchField.PROVIDER, data.providerSearchEnabled, data.providerSearchName)

        /** The catalogue's generic search items. */
        val genericItems: List<Any> = data.genericItems

        /** The predefined items, in display order. */
        val predefinedItems: List<SearchItem> =
            listOf(xItem, yItem, zItem, nameItem, referenceItem, collectionItem, providerItem)

        /** Whether the catalogue offers a search: at least one item is enabled. */
        val isSearchEnabled: Boolean
            get() = predefinedItems.any { it.isEnabled } || genericItems.isNotEmpty()
    }

    /**
     * One predefined field of the furniture search.
     */
    class SearchItem internal constructor(
        /** The field searched. */
        @JvmField val field: SearchField,
        /** Whether the catalogue offers it. */
        @JvmField val isEnabled: Boolean,
        private val name: String?,
    ) {
        /** Name the catalogue gives the field; empty when it gives none. */
        fun name(): String = name.orEmpty()
    }

    /**
     * The values of one catalogue row. One instance may be reused for several rows: [Catalog]
     * copies what it needs.
     */
    class CatalogTempData {
        var id: Long = 0L
        var name: String = ""
        var shortName: String = ""
        var description: String = ""
        var furnitureDescriptionTabs: MutableList<FurnitureDescTabs.ServerTabs> = ArrayList()
        var visualizationMode: Mode3d = Mode3d.USE_COMPANY_VALUE
        var companyId: Long? = null
        var catalogThumbnailPhotoStyle: PhotoStyle? = null
        var categoryPhotoStyle: PhotoStyle? = null
        var accessoriesPhotoStyle: PhotoStyle? = null
        var shadesPhotoStyle: PhotoStyle? = null
        var shadeCategoriesPhotoStyle: PhotoStyle? = null
        var xDimensionName: String = ""
        var yDimensionName: String = ""
        var zDimensionName: String = ""
        var currency: String = ""
        var primaryCategoryId: Long = 0L
        var secondaryCategoryId: Long = 0L
        var displayDatasheet: Boolean = false
        var displayExtendedCells: Boolean = false
        var defaultPriceCoefficient: Double = 1.0
        var optionString1: String? = null
        var optionString2: String? = null
        var optionString3: String? = null
        var optionString4: String? = null
        var optionString5: String? = null
        var optionNumber1: String? = null
        var optionNumber2: String? = null
        var optionNumber3: String? = null
        var optionNumber4: String? = null
        var optionNumber5: String? = null
        val parametricTempData = ParametricTempData()
        val sortingTempData = SortingTempData()
        val searchTempData = SearchTempData()
        var measurementSystem: MeasurementSystem = MeasurementSystem.METRIC
        var translationChoice: TranslationChoice = TranslationChoice(null, null)

        /** Parametric bounds of a row. */
        class ParametricTempData {
            var depthDefault: Double? = null
            var depthMax: Double? = null
            var depthMin: Double? = null
            var heightDefault: Double? = null
            var heightMax: Double? = null
            var heightMin: Double? = null
            var widthDefault: Double? = null
            var widthMax: Double? = null
            var widthMin: Double? = null
            var doorMaximumSize: Double? = null
            var doorMinimumSize: Double? = null
        }

        /** Sorting orders of a row. */
        class SortingTempData {
            var accessories: SortingOrder = SortingOrder.UNDEFINED
            var assemblyLocations: SortingOrder = SortingOrder.UNDEFINED
            var assemblyThemes: SortingOrder = SortingOrder.UNDEFINED
            var serverCaptures: SortingOrder = SortingOrder.UNDEFINED
            var categories: SortingOrder = SortingOrder.UNDEFINED
            var dressingThemes: SortingOrder = SortingOrder.UNDEFINED
            var furnitures: SortingOrder = SortingOrder.UNDEFINED
            var furnitureVariants: SortingOrder = SortingOrder.UNDEFINED
            var shades: SortingOrder = SortingOrder.UNDEFINED
            var shadeCategories: SortingOrder = SortingOrder.UNDEFINED
            var tags: SortingOrder = SortingOrder.UNDEFINED
            var zones: SortingOrder = SortingOrder.UNDEFINED
        }

        /** Search settings of a row. */
        class SearchTempData {
            var xSearchEnabled: Boolean = false
            var xSearchName: String? = null
            var ySearchEnabled: Boolean = false
            var ySearchName: String? = null
            var zSearchEnabled: Boolean = false
            var zSearchName: String? = null
            var nameSearchEnabled: Boolean = false
            var nameSearchName: String? = null
            var referenceSearchEnabled: Boolean = false
            var referenceSearchName: String? = null
            var collectionSearchEnabled: Boolean = false
            var collectionSearchName: String? = null
            var providerSearchEnabled: Boolean = false
            var providerSearchName: String? = null
            var genericItems: List<Any> = emptyList()
        }
    }
}
