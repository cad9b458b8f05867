package app.item.factory

import com.talrerel.osmose.core.model.objects.server.Furniture
import app.cache.table.manager.CacheManager
import app.core.datalayer.exception.CatalogNotFoundException
import com.talrerel.osmose.core.cache.download.DownloadMode
import app.data.project.ProjectData
import app.datalayer.cache.AssemblyThemeLinkData
import app.datalayer.cache.CatalogData
import app.datalayer.cache.CategoryCache
import app.datalayer.cache.DataLayers
import app.datalayer.cache.DressingThemeDataLayer
import app.datalayer.cache.FurnitureDataLayer
import app.datalayer.cache.ShadeDataLayer
import app.datalayer.cache.StructureCache
import app.datalayer.cache.StructureElementData
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Version
import database.Caches
import text.Pair
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import app.datalayer.cache.AssemblyThemeCache as AssemblyThemeData
import app.datalayer.cache.ProductSheetFieldCache as ProductSheetFieldData
import app.datalayer.cache.ServerCaptureCache as ServerCaptureData
import app.project.actions.ProjectActions
import app.project.actions.ProjectActionsImpl
import app.settings.RecapController
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.errors.CatalogErrorHandler

/**
 * The registry of the data layers reading the catalogue cache: it builds them on the cache
 * manager of the catalogue cache, and the caches and data layers reach each other through it.
 */
class DataLayer private constructor(private val cacheManager: CacheManager) {

    /**
     * The data layers, one per kind of item read from the cache. A cache table names the data
     * layer that reads it, so that emptying the table clears what the data layer kept.
     */
    enum class DataLayerType {
        CATALOGS,
        CATEGORIES,
        SHADES,
        DRESSING_THEMES,
        ASSEMBLY_THEMES,
        ASSEMBLY_THEME_LINKS,
        PRODUCT_SHEET_FIELDS,
        SERVER_CAPTURES,
        STRUCTURES,
    }

    private val catalogs = CatalogData(this)
    private val categories = CategoryCache(this)
    private val shades = ShadeDataLayer(this)
    private val dressingThemes = DressingThemeDataLayer(this)
    private val assemblyThemes = AssemblyThemeData(this)
    private val assemblyThemeLinks = AssemblyThemeLinkData(this)
    private val productSheetFields = ProductSheetFieldData(this)
    private val serverCaptures = ServerCaptureData(this)
    private val structures = StructureCache(this)
    private val structureElements = StructureElementData(this)

    /** The companies met while reading the cache, by id. */
    private val companies = ConcurrentHashMap<Long, Company>()

    /** The objects the data layers have read. */
    private val objects = ObjectRegistry()

    /**
     * The manager of the cache tables the data layers read.
     */
    fun cacheManager(): CacheManager = cacheManager

    /**
     * The data layer of the given type.
     */
    fun of(type: DataLayerType): BaseDataLayer = when (type) {
        DataLayerType.CATALOGS -> catalogs
        DataLayerType.CATEGORIES -> categories
        DataLayerType.SHADES -> shades
        DataLayerType.DRESSING_THEMES -> dressingThemes
        DataLayerType.ASSEMBLY_THEMES -> assemblyThemes
        DataLayerType.ASSEMBLY_THEME_LINKS -> assemblyThemeLinks
        DataLayerType.PRODUCT_SHEET_FIELDS -> productSheetFields
        DataLayerType.SERVER_CAPTURES -> serverCaptures
        DataLayerType.STRUCTURES -> structures
    }

    /**
     * The shade data layer.
     */
    internal fun shades(): ShadeDataLayer = shades

    /**
     * The data layer of the construction data of the structures: their zones and assembly
     * locations.
     */
    fun structureElements(): StructureElementData = structureElements

    /**
     * The product sheet field data layer.
     */
    fun fieldCache(): ProductSheetFieldData = productSheetFields

    /**
     * Keeps [company], replacing the one of the same id.
     */
    fun addCompany(company: Company) {
        companies[company.id()] = company
    }

    /** The company of id [id] met while reading the cache, or null. */
    fun company(id: Long): Company? = companies[id]

    /**
     * The version row stored in the cache, or null when none is stored yet. A NULL url reads as
     * an empty one.
     */
    fun currentVersion(): Version? =
        cacheManager.version().fetchVersion().use { cursor ->
            if (!cursor.moveToNext()) return@use null
            // Columns: _id, the three urls, then the 19 flags in the order of the constructor.
            Version(
                cursor.getLong(0),
                cursor.getNullableString(1).orEmpty(),
                cursor.getNullableString(2).orEmpty(),
                cursor.getNullableString(3).orEmpty(),
                cursor.getBoolean(4),
                cursor.getBoolean(5),
                cursor.getBoolean(6),
                cursor.getBoolean(7),
                cursor.getBoolean(8),
                cursor.getBoolean(9),
                cursor.getBoolean(10),
                cursor.getBoolean(11),
                cursor.getBoolean(12),
                cursor.getBoolean(13),
                cursor.getBoolean(14),
                cursor.getBoolean(15),
                cursor.getBoolean(16),
                cursor.getBoolean(17),
                cursor.getBoolean(18),
                cursor.getBoolean(19),
                cursor.getBoolean(20),
                cursor.getBoolean(21),
                cursor.getBoolean(22),
            )
        }

    /**
     * The catalog the application shows: the first cached catalog, or null when none is cached.
     * Without [useCache], the catalogs kept in memory are forgotten first, so it is read again
     * from the cache table.
     */
    fun currentCatalog(useCache: Boolean): Catalog? {
        if (!useCache) {
            catalogs.invalidate()
        }
        return catalogs.mainCatalog(false)
    }

    /**
     * The cached catalog of id [catalogId], or null when none has it.
     */
    fun catalogWithId(catalogId: Long): Catalog? =
        try {
            catalogs.getCatalogNow(catalogId)
        } catch (e: CatalogNotFoundException) {
            null
        }

    /**
     * The file types of the documents [downloadMode] downloads, or null for every type. The
     * required download brings the files the catalogue screens read: photos and the catalogues'
     * symbols fonts. The other files (3D models, textures...) come with the full download.
     */
    fun fileTypes(downloadMode: DownloadMode): Collection<String>? = when (downloadMode) {
        DownloadMode.REQUIRED -> REQUIRED_FILE_TYPES
        DownloadMode.ALL -> null
    }

    /**
     * The categories of the documents [downloadMode] downloads, or null for every category: the
     * modes differ only by their file types, so none narrows the categories.
     */
    fun fileCategories(downloadMode: DownloadMode): Collection<String>? = when (downloadMode) {
        DownloadMode.REQUIRED, DownloadMode.ALL -> null
    }

    /**
     * The objects the data layers have read from the cache (catalogs, themes, captures...). An
     * object stays registered while something else holds it.
     */
    class ObjectRegistry {
        private val objects: MutableSet<Any> =
            Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

        /**
         * Registers [item] among the objects read.
         */
        fun register(item: Any) {
            objects.add(item)
        }
    }

    /**
     * Loads the photos of the objects read: the documents of file type "photo" filed under the
     * fileable type and id of each object.
     */
    object PhotoLoader {
        /**
         * Gives each of [items] that has a photo document in the cache the first one cached; the
         * others keep the photo they have. The photo documents of the "album" category are a
         * product's album, in their order, rather than its photo.
         */
        fun loadPhotos(items: Collection<PhotoableSingle>) {
            if (items.isEmpty()) {
                return
            }
            val ids = items.mapTo(HashSet()) { it.getFileableInfo().second }
            val photos = HashMap<Pair<String, Long>, Photo>()
            val albums = HashMap<Pair<String, Long>, MutableList<Photo>>()
            for (document in DataLayers.documents().documentsOf(listOf(PHOTO_FILE_TYPE), ids)) {
                val key = Pair(document.fileableType(), document.fileableId())
                if (document.category() == ALBUM_CATEGORY) {
                    albums.getOrPut(key) { ArrayList() }.add(Photo(document))
                } else {
                    photos.putIfAbsent(key, Photo(document))
                }
            }
            for (item in items) {
                photos[item.getFileableInfo()]?.let(item::setPhoto)
                if (item is Furniture) {
                    item.albumPhotos().clear()
                    albums[item.getFileableInfo()]?.let(item.albumPhotos()::addAll)
                }
            }
        }

        private const val ALBUM_CATEGORY = "album"

        private const val PHOTO_FILE_TYPE = "photo"
    }

    /**
     * Entry point of the application to its data layers.
     */
    object AppContext {
        /**
         * The registry of the data layers.
         */
        fun get(): DataLayer = instance()

        /**
         * The data layer of the given type.
         */
        fun of(type: DataLayerType): BaseDataLayer = instance().of(type)

        /**
         * The registry of the objects read, catalogs among them.
         */
        fun catalogRegistry(): ObjectRegistry = instance().objects

        private val projectData by lazy { ProjectData(instance()) }

        /**
         * The data layer of the user's projects, built on the registry on first use.
         */
        fun projectData(): ProjectData = projectData

        private val recapController: RecapController by lazy { app.controller.recap.RecapControllerImpl() }

        /** The recap controller of the app, bound to no screen. */
        fun recapController(): RecapController = recapController

        private val catalogErrorHandler by lazy { CatalogErrorHandler() }

        /** The handler of the errors of the catalogue's background work. */
        fun catalogErrorHandler(): CatalogErrorHandler = catalogErrorHandler

        private val applicationController by lazy { ApplicationController() }

        /** The controller of what the application's screens share, bound to no screen. */
        fun applicationController(): ApplicationController = applicationController

        private val projectActions: ProjectActions by lazy { ProjectActionsImpl() }

        /** The actions on the user's projects. */
        fun projectActions(): ProjectActions = projectActions

        private val settings = ConfiguratorSettings()

        /** The configurator's settings. */
        fun settings(): ConfiguratorSettings = settings

        private val config = AppConfig()

        /** The features of the application that the configurator's menus follow. */
        fun config(): AppConfig = config

        /** The catalog data layer. */
        fun catalogs(): CatalogData = instance().catalogs
    }

    companion object {
        /** The file types of the required download: photos and symbols fonts. */
        private val REQUIRED_FILE_TYPES = listOf("photo", "ttf")

        @Volatile
        private var current: DataLayer? = null

        /**
         * The registry, built on first use on the manager of the catalogue cache.
         */
        @JvmStatic
        fun instance(): DataLayer =
            current ?: synchronized(this) {
                current ?: DataLayer(Caches.FurnitureCache.manager()).also { current = it }
            }

        /**
         * The catalog data layer.
         */
        @JvmStatic
        fun catalogs(): CatalogData = instance().catalogs

        /**
         * The registry of the objects read.
         */
        @JvmStatic
        fun objectRegistry(): ObjectRegistry = instance().objects

        private val shadeManager = ShadeManager()

        /** The shade chosen in each shade category. */
        @JvmStatic
        fun shadeManager(): ShadeManager = shadeManager

        /**
         * The category data layer.
         */
        @JvmStatic
        fun categories(): CategoryCache = instance().categories

        /**
         * The furniture data layer.
         */
        @JvmStatic
        fun furnitures(): FurnitureDataLayer = DataLayers.furnitures()

        /**
         * The server capture data layer.
         */
        @JvmStatic
        fun serverCaptures(): ServerCaptureData = instance().serverCaptures

        /**
         * The loader of the photos of the objects read.
         */
        @JvmStatic
        fun photos(): PhotoLoader = PhotoLoader
    }
}
