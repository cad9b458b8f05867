/*
 * Builds Catalog objects from rows of the catalog cache table and keeps them in an in-memory LRU
 * map keyed by catalog id. Rows are read in extractCatalogNoStore, which maps columns 0 to 70 by
 * position, applies a currency override from a second query, registers the catalog and attaches a
 * font document; extractCatalog also puts the result in the map. The lookups by id, for all
 * catalogs, for the main catalog and by category build their catalogs through these two methods,
 * and the Flowable wrappers call the blocking lookups. invalidate resets the map and the two
 * remembered main-catalog ids.
 */
package app.datalayer.cache

import app.cache.table.manager.CacheManager
import app.core.common.PhotoStyle
import text.Pair
import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.item.factory.DataLayer.AppContext
import app.item.factory.DataResult
import app.core.datalayer.exception.CatalogNotFoundException
import app.cache.provider.model.CatalogProvider
import app.toolkit.cache.LRUCache
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Catalog.CatalogTempData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

class CatalogData(instance: DataLayer) : BaseDataLayer(instance) {
  /**
   * Catalogs by id, built with a size of 50; a hit skips rebuilding the whole row.
   */
  private val cachedCatalogs = LRUCache<Long, Catalog>(50)

  /**
   * Id remembered by mainCatalog(false); cleared by invalidate.
   */
  private var uniqueCatalogId: Long? = null
  /**
   * Id remembered by mainCatalog(true); cleared by invalidate.
   */
  private var firstCatalogId: Long? = null

  /**
   * Drops the cached catalogs and both remembered ids, so the next lookups query the provider
   * again.
   */
  override fun invalidate() {
    cachedCatalogs.clear()
    uniqueCatalogId = null
    firstCatalogId = null
  }

  /**
   * Looks in the LRU map first, then queries the provider for the id; a missing row throws instead
   * of returning null.
   */
  @Throws(CatalogNotFoundException::class)
  fun getCatalogNow(catalogId: Long): Catalog {
    return cachedCatalogs.get(catalogId) {
      return@get provider().query(catalogId, null).use { g ->
        if (g.moveToNext()) {
          extractCatalogNoStore(g, CatalogTempData())
        } else throw CatalogNotFoundException("Cannot find catalog for id $catalogId")
      }
    }
  }

  /**
   * Builds one catalog per provider row, reusing a single temp-data object whose fields are
   * overwritten on each row.
   */
  fun getCatalogsNow(onlySearchCompatibles: Boolean): List<Catalog> {
    val catalogs: MutableList<Catalog> = ArrayList()
    provider().query(null, null).use { g ->
      val tempData = CatalogTempData()
      while (g.moveToNext()) {
        val catalog = extractCatalog(g, tempData)
        if (!onlySearchCompatibles || catalog.searchConfiguration().isSearchEnabled) {
          catalogs.add(catalog)
        }
      }
    }
    return catalogs
  }

  /**
   * Returns the remembered id's catalog if there is one, otherwise takes the first provider row.
   * With onlyUnique set, a second row yields null and nothing is remembered, so later calls query
   * again.
   */
  fun mainCatalog(onlyUnique: Boolean): Catalog? {
    if (onlyUnique && firstCatalogId != null) {
      return getCatalogNow(catalogId = firstCatalogId!!)
    }
    if (!onlyUnique && uniqueCatalogId != null) {
      return getCatalogNow(catalogId = uniqueCatalogId!!)
    }
    val catalog = provider().query(null, null).use { g ->
      return@use if (g.moveToNext()) {
        val data = extractCatalog(g, CatalogTempData())
        // Only the existence of a second row is checked; it is never extracted.
        if (onlyUnique && g.moveToNext()) {
          return@use null
        }
        data
      } else null
    }
    if (catalog != null) {
      if (onlyUnique) {
        firstCatalogId = catalog.id
      } else {
        uniqueCatalogId = catalog.id
      }
    }
    return catalog
  }

  /**
   * A catalog with its own search configuration decides by that alone; otherwise the answer is
   * whether any catalog has search enabled, which builds every catalog.
   */
  fun isSearchEnabled(catalog: Catalog?): Boolean {
    if (catalog != null) {
      val configuration = catalog.searchConfiguration()
      if (configuration != null) {
        return configuration.isSearchEnabled
      }
    }
    return getCatalogsNow(true).isNotEmpty()
  }

  /**
   * Runs the blocking query on the computation scheduler and buffers every catalog; emission stops
   * as soon as the subscriber cancels.
   */
  fun getCatalogs(onlySearchCompatibles: Boolean): Flowable<Catalog> {
    return Flowable.create<Catalog>({ emitter: FlowableEmitter<Catalog> ->
      try {
        val catalogs = getCatalogsNow(onlySearchCompatibles)
        for (catalog in catalogs) {
          if (emitter.isCancelled) break
          emitter.onNext(catalog)
        }
        // Completion is skipped once cancelled, so a cancelled subscriber gets no further signals.
        if (emitter.isCancelled.not()) {
          emitter.onComplete()
        }
      } catch (ex: Exception) {
        emitter.onError(ex)
      }
    }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
  }

  /**
   * Has no subscribeOn, so the lookup runs on the subscribing thread.
   */
  fun getCatalog(catalogId: Long): Flowable<Catalog> {
    return Flowable.create({ emitter: FlowableEmitter<Catalog> ->
      try {
        // An unknown id ends the stream empty rather than with an error; any other exception still
        // reaches onError.
        val catalog = try {
          getCatalogNow(catalogId)
        } catch (e: CatalogNotFoundException) {
          null
        }
        if (catalog != null && !emitter.isCancelled) {
          emitter.onNext(catalog)
        }
        if (!emitter.isCancelled) {
          emitter.onComplete()
        }
      } catch (ex: Exception) {
        emitter.onError(ex)
      }
    }, BackpressureStrategy.BUFFER)
  }

  /**
   * Only column 0 is read when the id is already cached; otherwise every column is read by fixed
   * index, so the provider's column order must match. The result is not put in the LRU map here.
   */
  fun extractCatalogNoStore(g: DataResult, data: CatalogTempData): Catalog {
    data.id = g.getLong(0)
    return cachedCatalogs.get(data.id) ?: run {
      data.name = g.getString(1)
      data.shortName = g.getString(2)
      data.description = g.getString(3)

      // A fresh list on each call, so tabs from a row read earlier with the same temp data are not
      // carried over.
      data.furnitureDescriptionTabs = ArrayList()
      val tabsValue = g.getString(4)
      // Blank parts are dropped, so "a,,b" gives two tabs and an empty string gives none.
      tabsValue.split(",").filter { it.isNotBlank() }.forEach {
        data.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.fromValue(it))
      }

      val stringVisualizationMode = g.getString(5)
      // An empty mode string falls back to USE_COMPANY_VALUE instead of being parsed.
      if (stringVisualizationMode.isEmpty()) {
        data.visualizationMode = Mode3d.USE_COMPANY_VALUE
      } else {
        data.visualizationMode = Mode3d.fromValue(stringVisualizationMode)
      }

      data.companyId = g.getNullableLong(6)
      data.catalogThumbnailPhotoStyle = PhotoStyle.fromValue(g.getString(7))
      data.categoryPhotoStyle = PhotoStyle.fromValue(g.getString(8))
      data.accessoriesPhotoStyle = PhotoStyle.fromValue(g.getString(9))
      data.shadesPhotoStyle = PhotoStyle.fromValue(g.getString(10))
      data.shadeCategoriesPhotoStyle = PhotoStyle.fromValue(g.getString(11))
      data.xDimensionName = g.getString(12)
      data.yDimensionName = g.getString(13)
      data.zDimensionName = g.getString(14)
      data.currency = g.getString(15)
      data.primaryCategoryId = g.getLong(16)
      data.secondaryCategoryId = g.getLong(17)
      data.displayDatasheet = g.getBoolean(18)
      data.displayExtendedCells = g.getBoolean(19)

      data.defaultPriceCoefficient = g.getDouble(20)

      data.optionString1 = g.getNullableString(21)
      data.optionString2 = g.getNullableString(22)
      data.optionString3 = g.getNullableString(23)
      data.optionString4 = g.getNullableString(24)
      data.optionString5 = g.getNullableString(25)
      data.optionNumber1 = g.getNullableString(26)
      data.optionNumber2 = g.getNullableString(27)
      data.optionNumber3 = g.getNullableString(28)
      data.optionNumber4 = g.getNullableString(29)
      data.optionNumber5 = g.getNullableString(30)

      data.parametricTempData.depthDefault = g.getNullableDouble(31)
      data.parametricTempData.depthMax = g.getNullableDouble(32)
      data.parametricTempData.depthMin = g.getNullableDouble(33)
      data.parametricTempData.heightDefault = g.getNullableDouble(34)
      data.parametricTempData.heightMax = g.getNullableDouble(35)
      data.parametricTempData.heightMin = g.getNullableDouble(36)
      data.parametricTempData.widthDefault = g.getNullableDouble(37)
      data.parametricTempData.widthMax = g.getNullableDouble(38)
      data.parametricTempData.widthMin = g.getNullableDouble(39)
      data.parametricTempData.doorMaximumSize = g.getNullableDouble(40)
      data.parametricTempData.doorMinimumSize = g.getNullableDouble(41)

      data.sortingTempData.accessories = SortingOrder.fromValue(g.getString(42))
      data.sortingTempData.assemblyLocations = SortingOrder.fromValue(g.getString(43))
      data.sortingTempData.assemblyThemes = SortingOrder.fromValue(g.getString(44))
      data.sortingTempData.serverCaptures = SortingOrder.fromValue(g.getString(45))
      data.sortingTempData.categories = SortingOrder.fromValue(g.getString(46))
      data.sortingTempData.dressingThemes = SortingOrder.fromValue(g.getString(47))
      data.sortingTempData.furnitures = SortingOrder.fromValue(g.getString(48))
      data.sortingTempData.furnitureVariants = SortingOrder.fromValue(g.getString(49))
      data.sortingTempData.shades = SortingOrder.fromValue(g.getString(50))
      data.sortingTempData.shadeCategories = SortingOrder.fromValue(g.getString(51))
      data.sortingTempData.tags = SortingOrder.fromValue(g.getString(52))
      data.sortingTempData.zones = SortingOrder.fromValue(g.getString(53))

      data.searchTempData.xSearchEnabled = g.getBoolean(54)
      data.searchTempData.xSearchName = g.getNullableString(55)
      data.searchTempData.ySearchEnabled = g.getBoolean(56)
      data.searchTempData.ySearchName = g.getNullableString(57)
      data.searchTempData.zSearchEnabled = g.getBoolean(58)
      data.searchTempData.zSearchName = g.getNullableString(59)
      data.searchTempData.nameSearchEnabled = g.getBoolean(60)
      data.searchTempData.nameSearchName = g.getNullableString(61)
      data.searchTempData.referenceSearchEnabled = g.getBoolean(62)
      data.searchTempData.referenceSearchName = g.getNullableString(63)
      data.searchTempData.collectionSearchEnabled = g.getBoolean(64)
      data.searchTempData.collectionSearchName = g.getNullableString(65)
      data.searchTempData.providerSearchEnabled = g.getBoolean(66)
      data.searchTempData.providerSearchName = g.getNullableString(67)

      data.measurementSystem = MeasurementSystem.fromValue(g.getString(68))
      data.translationChoice = TranslationChoice(
        g.getNullableString(69),
        g.getNullableString(70),
      )

      // Generic items are loaded from another data layer for each catalog that is built.
      data.searchTempData.genericItems = DataLayers.genericItemLayer().genericItemsOf(data.id).toList()

      // A non-blank currency from the currency query overrides the catalog's own currency
      val catalogId = data.id
      provider().query(catalogId).use { currencyQueryCursor ->
        if (currencyQueryCursor.moveToNext()) {
          val currency = currencyQueryCursor.getNullableString(0)

          // isNotBlank already rules out empty, so only null and whitespace-only values keep the
          // row's currency.
          if (!currency.isNullOrEmpty() && currency.isNotBlank()) {
            data.currency = currency
          }
        }
      }

      val catalog = Catalog(data)

      // Registration happens every time a catalog is built, including when a cache miss rebuilds
      // one with an id that was seen before.
      AppContext.catalogRegistry().register(catalog)

      // The first catalog-category document of type ttf for this id, or null if there is none.
      catalog.symbolsFont = DataLayers.documents().documentsOf(
        type = listOf("ttf"),
        id = listOf(catalog.id),
        category = "catalog"
      ).firstOrNull()

      return@run catalog
    }
  }

  /**
   * Same as extractCatalogNoStore, but the result is also stored in the LRU map.
   */
  fun extractCatalog(g: DataResult, data: CatalogTempData): Catalog {
    return extractCatalogNoStore(g, data).also {
      cachedCatalogs[it.id] = it
    }
  }

  /**
   * Filters the provider by category foreign key and returns the first matching catalog, or null.
   */
  fun getCatalogOfCategory(categoryId: Long): Catalog? {
    val scope = CatalogProvider.ForeignKeyType.CATEGORIES
    val query = provider().query(null, Pair(scope, categoryId))
    return query.use { c ->
      return@use if (c.moveToNext()) {
        extractCatalog(c, CatalogTempData())
      } else null
    }
  }

  /**
   * Fetched from the cache manager on each call, not held in a field.
   */
  private fun provider(): CatalogProvider {
    return cacheManager().catalogs()
  }
}
