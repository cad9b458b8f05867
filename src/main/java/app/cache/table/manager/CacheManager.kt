package app.cache.table.manager

import app.cache.provider.model.CatalogProvider
import app.cache.provider.model.CategoryProvider
import app.cache.provider.model.CollectionProvider
import app.cache.provider.model.DressingThemeProvider
import app.cache.provider.model.ProductSheetFieldProvider
import app.cache.provider.model.ShadeProvider
import app.cache.table.AccessoryCache
import app.cache.table.AssemblyThemeCache
import app.cache.table.AssemblyLocationCache
import app.cache.table.AssemblyThemeLinkCache
import app.cache.table.DocumentCache
import app.cache.table.FileTable
import app.cache.table.FurnitureTable
import app.cache.table.HomePageCache
import app.cache.table.PredefinedProjectQueries
import app.cache.table.SqlStructureDataLayer
import app.cache.table.VersionCache
import app.cache.table.ZoneCache
import app.database.Database
import app.item.factory.providers.cache.ServerCaptureProvider
import text.functions.Callback

/**
 * Manages the cache tables of a database: gives access to each of them and empties them
 * together.
 */
interface CacheManager {

    /**
     * The caches a server sync fills, one per kind of item.
     */
    enum class Cache {
        COMPANIES,
        CATALOGS,
        COLLECTIONS,
        CATEGORIES,
        FURNITURES,
        STRUCTURES,
        ZONES,
        ASSEMBLY_LOCATIONS,
        ACCESSORIES,
        SHADES,
        DRESSINGS,
        DRESSING_THEMES,
        ASSEMBLY_THEMES,
        ASSEMBLY_THEME_LINKS,
        THEME_LINKS,
        TAGS,
        TAG_LINKS,
        DOCUMENTS,
        PRODUCT_SHEET_FIELDS,
        SERVER_CAPTURES,
        HOME_PAGES,
        FILES,
        PREDEFINED_PROJECTS,
        VERSION,
    }

    /**
     * The database the cache tables are in.
     */
    val database: Database

    /**
     * Runs [transaction] in a database transaction: its writes are kept only if it returns
     * normally.
     */
    fun executeInTransaction(transaction: () -> Unit)

    /**
     * Empties every cache, in one transaction, on a background thread: with [deleteTables] the
     * tables are dropped and created again, otherwise only their rows are deleted. The data
     * layers reading them forget what they kept. [onComplete] runs once done, [onError] receives
     * the failure instead.
     */
    fun emptyAll(deleteTables: Boolean, onComplete: (() -> Unit)?, onError: Callback<Throwable>?)

    /** The cache of the catalogs. */
    fun catalogs(): CatalogProvider

    /** The cache of the categories. */
    fun categories(): CategoryProvider

    /** The cache of the structures. */
    fun structures(): SqlStructureDataLayer

    /** The cache of the zones of the structures. */
    fun zones(): ZoneCache

    /** The cache of the assembly locations of the structures. */
    fun assemblyLocations(): AssemblyLocationCache

    /** The cache of the accessories. */
    fun accessories(): AccessoryCache

    /** The cache of the shades. */
    fun shades(): ShadeProvider

    /** The cache of the dressing themes. */
    fun dressingThemes(): DressingThemeProvider

    /** The cache of the assembly themes. */
    fun assemblyThemes(): AssemblyThemeCache

    /** The cache of the links of the assembly themes. */
    fun assemblyThemeLinks(): AssemblyThemeLinkCache

    /** The cache of the furniture. */
    fun furnitures(): FurnitureTable

    /** The cache of the furniture collections. */
    fun collections(): CollectionProvider

    /** The cache of the documents. */
    fun documents(): DocumentCache

    /** The cache of the product sheet fields. */
    fun productSheetFields(): ProductSheetFieldProvider

    /** The cache of the server captures. */
    fun serverCaptures(): ServerCaptureProvider

    /** The cache of the home pages and their shortcuts. */
    fun homePages(): HomePageCache

    /** The cache of the version row. */
    fun version(): VersionCache

    /** The table of the downloaded files of the documents. */
    fun fileTable(): FileTable

    /** The cache of the predefined projects. */
    fun predefinedProjectQueries(): PredefinedProjectQueries
}
