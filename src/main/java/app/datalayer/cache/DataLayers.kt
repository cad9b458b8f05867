package app.datalayer.cache

import app.item.factory.DataLayer
import app.item.factory.DataLayer.AppContext
import app.item.factory.DataLayer.DataLayerType

/**
 * The data layers the catalog and assembly-theme data layers reach besides those of the registry:
 * the documents, the generic search items and the furniture of the catalogue cache, and the links
 * of the assembly themes. They are built on the registry ([DataLayer.AppContext]) on first use.
 */
object DataLayers {

    private val documents by lazy { DocumentData(AppContext.get()) }
    private val genericItems by lazy { GenericItemData(AppContext.get()) }
    private val furnitures by lazy { FurnitureDataLayer(AppContext.get()) }
    private val accessories by lazy { AccessoryData(AppContext.get()) }
    private val homePages by lazy { HomePageData(AppContext.get()) }
    private val predefinedProjects by lazy { PredefinedProjectData(AppContext.get()) }

    /**
     * The documents attached to the catalogue objects.
     */
    @JvmStatic
    fun documents(): DocumentData = documents

    /**
     * The generic search items of the catalogs.
     */
    @JvmStatic
    fun genericItemLayer(): GenericItemData = genericItems

    /**
     * The furniture of the categories.
     */
    @JvmStatic
    fun furnitures(): FurnitureDataLayer = furnitures

    /**
     * The accessories of the catalogue cache.
     */
    @JvmStatic
    fun accessories(): AccessoryData = accessories

    /**
     * The home pages of the catalogue cache, as the server sent them.
     */
    @JvmStatic
    fun homePages(): HomePageData = homePages

    /**
     * The predefined projects of the catalogue cache.
     */
    @JvmStatic
    fun predefinedProjects(): PredefinedProjectData = predefinedProjects

    /**
     * The links of the assembly themes: the registry's assembly theme link data layer.
     */
    @JvmStatic
    fun themeLinks(): AssemblyThemeLinkData =
        AppContext.of(DataLayerType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkData

    /**
     * The shades of the catalogue cache: the registry's shade data layer.
     */
    @JvmStatic
    fun shades(): ShadeDataLayer = AppContext.of(DataLayerType.SHADES) as ShadeDataLayer
}
