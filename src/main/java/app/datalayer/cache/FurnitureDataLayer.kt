package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.DataLayer.DataLayerType
import app.datalayer.fill.FillMode
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Reads the furniture of the catalogue cache. It keeps nothing: every call queries the table.
 */
class FurnitureDataLayer(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The furniture of [category], only the furniture that can be shown in 3D when
     * [onlyDisplayable] is set, in the furniture order of the category's catalog. Empty when the
     * category holds none.
     */
    fun furnituresOfCategory(category: Category, onlyDisplayable: Boolean): List<Furniture> {
        val catalog = category.catalog()
        return cacheManager().furnitures()
            .resultsFor(listOf(category.id()), onlyDisplayable, catalog.sorting().furnitures)
            .use { cursor ->
                val furnitures = ArrayList<Furniture>()
                val tempData = Furniture.FurnitureTempData()
                while (cursor.moveToNext()) {
                    furnitures.add(extractFurniture(cursor, catalog, tempData))
                }
                furnitures
            }
    }

    /**
     * The furniture of id [id] with its catalog, or null when the cache holds none.
     */
    fun findFurniture(id: Long): Furniture? =
        cacheManager().furnitures().resultById(id).use { cursor ->
            if (cursor.moveToNext()) {
                extractFurniture(cursor, DataLayer.catalogs().getCatalogNow(cursor.getLong(5)), Furniture.FurnitureTempData())
            } else {
                null
            }
        }

    /**
     * Loads what [fillMode] asks for besides the rows of [furnitures]: with its linked data, they
     * are registered among the objects read and get their photos.
     */
    fun fillFurnitures(furnitures: Collection<Furniture>, fillMode: FillMode) {
        if (fillMode.fillOther) {
            furnitures.forEach(DataLayer.objectRegistry()::register)
            DataLayer.photos().loadPhotos(furnitures)
        }
    }

    /**
     * Builds the furniture of the cursor's row, in the column order of the furniture table. How
     * its accessories and shades can be configured follows from the themes of its assembly and
     * dressing; without one, they cannot be changed.
     */
    private fun extractFurniture(c: DataCursor, catalog: Catalog, tempData: Furniture.FurnitureTempData): Furniture {
        tempData.id = c.getLong(0)
        tempData.name = c.getString(1)
        tempData.reference = c.getString(2)
        tempData.description = c.getNullableString(3)
        tempData.shortDescription = c.getNullableString(4)
        // Column 5 is the catalog id and 6 the category id, both known from the category; 7 is
        // the collection id.
        tempData.catalog = catalog
        tempData.structureId = c.getNullableLong(8)
        tempData.dressingId = c.getNullableLong(9)
        tempData.assemblyId = c.getNullableLong(10)
        tempData.defaultThemeId = c.getNullableLong(11)
        tempData.defaultShadeCategoryId = c.getNullableLong(12)
        tempData.predefinedProjectId = c.getNullableLong(13)
        tempData.defaultConfigId = c.getNullableLong(14)
        tempData.isModular = c.getBoolean(15)
        tempData.canBeAddedToCart = c.getBoolean(16)
        tempData.displayThemes = c.getBoolean(17)
        tempData.isDisplayable = c.getBoolean(18)
        tempData.url = c.getNullableString(19)
        tempData.position = c.getLong(20)
        tempData.x = c.getNullableDouble(21)
        tempData.y = c.getNullableDouble(22)
        tempData.z = c.getNullableDouble(23)
        tempData.diameter = c.getNullableDouble(24)
        tempData.volume = c.getNullableDouble(25)
        tempData.weight = c.getNullableDouble(26)
        tempData.maxLoad = c.getNullableDouble(27)
        tempData.symbols = c.getNullableString(28)
        tempData.size = c.getNullableString(29)
        tempData.colors = c.getNullableString(30)
        tempData.materials = c.getNullableString(31)
        tempData.parcelCount = c.getNullableInt(32)
        tempData.accessoryConfig = tempData.assemblyId
            ?.let { (instance.of(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeCache).accessoryConfig(it) }
            ?: AccessoryConfig.NO_CONFIG
        tempData.shadeConfig = tempData.dressingId
            ?.let { (instance.of(DataLayerType.DRESSING_THEMES) as DressingThemeDataLayer).shadeConfigFor(it) }
            ?: ShadeConfig.NO_CONFIG
        return Furniture(tempData)
    }
}
