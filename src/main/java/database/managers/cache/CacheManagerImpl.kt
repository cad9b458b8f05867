/*
 * Holds every table object of the catalogue cache and serves as both its cache manager and the
 * schema its open helper runs. The open database comes in through DataLayers and is read only
 * through database, which throws while it is unset, so executeInTransaction and onCreate fail
 * before then, and emptyAll reports that failure through onError. onCreate and emptyAll both walk
 * the same caches map, then deal with the refresh_dates table kept beside the caches. The typed
 * accessors hand out the very objects held in that map.
 */
package database.managers.cache

import app.cache.provider.model.CatalogProvider
import app.cache.provider.model.CategoryProvider
import app.cache.provider.model.CollectionProvider
import app.cache.provider.model.DressingThemeProvider
import app.cache.provider.model.ProductSheetFieldProvider
import app.cache.provider.model.ShadeProvider
import app.cache.shades.ShadeCache
import app.cache.table.AccessoryCache
import app.cache.table.AssemblyLocationCache
import app.cache.table.AssemblyThemeCache
import app.cache.table.AssemblyThemeLinkCache
import app.cache.table.BaseCache
import app.cache.table.CatalogCache
import app.cache.table.CategoryTable
import app.cache.table.CollectionCache
import app.cache.table.CompanyCache
import app.cache.table.DataLayerProvider
import app.cache.table.DocumentCache
import app.cache.table.DressingCache
import app.cache.table.FileTable
import app.cache.table.FurnitureTable
import app.cache.table.HomePageCache
import app.cache.table.PredefinedProjectQueries
import app.cache.table.ProductSheetFieldCache
import app.cache.table.ServerCaptureCache
import app.cache.table.TagCache
import app.cache.table.TagLinkCache
import app.cache.table.ThemeLinkCache
import app.cache.table.SqlStructureDataLayer
import app.cache.table.VersionCache
import app.cache.table.ZoneCache
import app.cache.table.manager.CacheManager
import app.cache.table.manager.CacheManager.Cache
import app.database.Database
import app.item.factory.DataLayer.DataLayerType
import app.item.factory.providers.cache.ServerCaptureProvider
import database.BaseDatabase
import database.DataLayerHolder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import text.functions.Callback

/**
 * The cache manager of the catalogue cache (catalog_cache.db), and the schema of that file: its
 * open helper hands it the open database, and creates every cache table through it.
 */
class CacheManagerImpl : CacheManager, BaseDatabase, DataLayerHolder {

    /**
     * Null until the open helper sets it; nothing here reads it directly except the database
     * getter, so a missing database surfaces as one IllegalStateException.
     */
    override var DataLayers: Database? = null

    /**
     * Every table object with an accessor is kept in its own field and also listed in caches, so
     * creating and emptying act on the same instances callers got from the accessors.
     */
    private val catalogs = CatalogCache(this, DataLayerType.CATALOGS)
    private val categories = CategoryTable(this, DataLayerType.CATEGORIES)
    private val furnitures = FurnitureTable(this, null)
    private val structures = SqlStructureDataLayer(this, DataLayerType.STRUCTURES)
    private val collections = CollectionCache(this, null)
    private val zones = ZoneCache(this, null)
    private val assemblyLocations = AssemblyLocationCache(this, null)
    private val accessories = AccessoryCache(this, null)
    private val shades = ShadeCache(this, DataLayerType.SHADES)
    private val dressingThemes = DataLayerProvider(this, DataLayerType.DRESSING_THEMES)
    private val assemblyThemes = AssemblyThemeCache(this, DataLayerType.ASSEMBLY_THEMES)
    private val assemblyThemeLinks = AssemblyThemeLinkCache(this, DataLayerType.ASSEMBLY_THEME_LINKS)
    private val documents = DocumentCache(this, null)
    private val productSheetFields = ProductSheetFieldCache(this, DataLayerType.PRODUCT_SHEET_FIELDS)
    private val serverCaptures = ServerCaptureCache(this, DataLayerType.SERVER_CAPTURES)
    private val homePages = HomePageCache(this, null)
    private val version = VersionCache(this, null)
    private val files = FileTable(this, null)
    private val predefinedProjects = PredefinedProjectQueries(this, null)

    /** Every cache, in the order the tables are created and emptied. */
    private val caches: Map<Cache, BaseCache> = linkedMapOf(
        Cache.COMPANIES to CompanyCache(this, null),
        Cache.CATALOGS to catalogs,
        Cache.COLLECTIONS to collections,
        Cache.CATEGORIES to categories,
        Cache.FURNITURES to furnitures,
        Cache.STRUCTURES to structures,
        Cache.ZONES to zones,
        Cache.ASSEMBLY_LOCATIONS to assemblyLocations,
        Cache.ACCESSORIES to accessories,
        Cache.SHADES to shades,
        Cache.DRESSINGS to DressingCache(this, null),
        Cache.DRESSING_THEMES to dressingThemes,
        Cache.ASSEMBLY_THEMES to assemblyThemes,
        Cache.ASSEMBLY_THEME_LINKS to assemblyThemeLinks,
        Cache.THEME_LINKS to ThemeLinkCache(this, null),
        Cache.TAGS to TagCache(this, null),
        Cache.TAG_LINKS to TagLinkCache(this, null),
        Cache.DOCUMENTS to documents,
        Cache.PRODUCT_SHEET_FIELDS to productSheetFields,
        Cache.SERVER_CAPTURES to serverCaptures,
        Cache.HOME_PAGES to homePages,
        Cache.FILES to files,
        Cache.PREDEFINED_PROJECTS to predefinedProjects,
        Cache.VERSION to version,
    )

    /**
     * The open database.
     *
     * @throws IllegalStateException if the catalogue cache has not been opened.
     */
    override val database: Database
        get() = checkNotNull(DataLayers) { "The catalogue cache is not open" }

    /**
     * Delegates to the open database, so calling it before DataLayers is set throws through the
     * database getter.
     */
    override fun executeInTransaction(transaction: () -> Unit) {
        database.executeInTransaction(transaction)
    }

    override fun emptyAll(
        deleteTables: Boolean,
        onComplete: (() -> Unit)?,
        onError: Callback<Throwable>?,
    ) {
        // Runs off the caller's thread on the io scheduler; the caller gets no handle on the work,
        // only the two callbacks, and a null callback is skipped.
        Completable
            .fromAction {
                // One transaction covers every table and the refresh dates, so all steps run as a
                // single unit in map order.
                executeInTransaction {
                    for (cache in caches.values) {
                        if (deleteTables) {
                            // When tables are deleted, each is emptied and dropped and then
                            // created again, so the table still exists, empty, afterwards.
                            cache.emptyAndDeleteTable(true)
                            cache.create()
                        } else {
                            cache.empty()
                            cache.deleteTable()
                        }
                    }
                    // Clears the refresh_dates table within the same transaction as the caches.
                    database.delete2(REFRESH_DATES, null)
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ onComplete?.invoke() }, { error -> onError?.call(error) })
    }

    /**
     * Creates every cache table, dropping any left from an earlier version, and the table of the
     * last refresh date of each table.
     */
    override fun onCreate() {
        // Walks caches in insertion order, so companies come first and version last.
        for (cache in caches.values) {
            cache.emptyInternal(true)
            cache.create()
        }
        // The refresh_dates table is not in caches, so it is dropped and recreated here by hand;
        // dropping first lets onCreate run on a file that already holds it.
        database.execStatement("DROP TABLE IF EXISTS $REFRESH_DATES")
        // One row per table: its name and the time it was last refreshed.
        database.execStatement("CREATE TABLE $REFRESH_DATES (table_name TEXT, timestamp INTEGER)")
    }

    /**
     * The cache is downloaded again rather than migrated: the file is recreated as soon as one of
     * its caches accepts a clean upgrade between the two versions.
     */
    override fun needsRecreate(oldVersion: Int, newVersion: Int): Boolean =
        caches.values.any { it.versionAcceptingCleanUpgrade(oldVersion, newVersion) }

    /**
     * Some accessors expose a provider interface and others the concrete table class, but each
     * returns the field listed in caches.
     */
    override fun catalogs(): CatalogProvider = catalogs

    override fun categories(): CategoryProvider = categories

    override fun structures(): SqlStructureDataLayer = structures

    override fun zones(): ZoneCache = zones

    override fun assemblyLocations(): AssemblyLocationCache = assemblyLocations

    override fun accessories(): AccessoryCache = accessories

    override fun shades(): ShadeProvider = shades

    override fun dressingThemes(): DressingThemeProvider = dressingThemes

    override fun assemblyThemes(): AssemblyThemeCache = assemblyThemes

    override fun assemblyThemeLinks(): AssemblyThemeLinkCache = assemblyThemeLinks

    override fun furnitures(): FurnitureTable = furnitures

    override fun collections(): CollectionProvider = collections

    override fun documents(): DocumentCache = documents

    override fun productSheetFields(): ProductSheetFieldProvider = productSheetFields

    override fun serverCaptures(): ServerCaptureProvider = serverCaptures

    override fun homePages(): HomePageCache = homePages

    override fun version(): VersionCache = version

    override fun fileTable(): FileTable = files

    override fun predefinedProjectQueries(): PredefinedProjectQueries = predefinedProjects

    /**
     * The name is shared by onCreate, which builds the table, and emptyAll, which clears it.
     */
    private companion object {
        const val REFRESH_DATES = "refresh_dates"
    }
}
