/*
 * Loads the themes of a dressing through the cached theme provider and the local database, then
 * fills in their photos, links, shades and prices. Every lookup calls provider().search with the
 * configuration's dressing id and the catalog's dressing-theme sorting; the lookups differ only in
 * request type, target id or config choice, and shade filter. Rows become themes through
 * extractTheme, which reuses one ThemeTempData per query. fillExtraData runs either once per chunk
 * for streamed themes or once per theme for single lookups. shadeConfigFor keeps its per-dressing
 * answers in an LRU cache that invalidate empties.
 */
package app.datalayer.cache

import app.cache.provider.model.DressingThemeProvider
import app.cache.provider.model.DressingThemeProvider.ThemeRequestType
import app.database.refresh.QueryBuilder
import app.database.refresh.Cursor2.ColumnType
import app.datalayer.fill.FillMode
import app.item.factory.BaseDataLayer
import app.item.factory.ChunkedMapper
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.item.factory.ShadeLoader
import app.toolkit.cache.LRUCache
import text.Pair
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.ThemeLink
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ExecutionException

/**
 * Data layer for looking for themes of a dressing.
 */
internal class DressingThemeDataLayer internal constructor(dataLayer: DataLayer) : BaseDataLayer(dataLayer) {
    /**
     * Holds up to 50 entries keyed by dressing id. shadeConfigFor fills it lazily and invalidate
     * clears it, so stale answers last only until the next invalidation.
     */
    private val shadeConfigCache = LRUCache<Long, ShadeConfig>(50)

    override fun invalidate() {
        shadeConfigCache.clear()
    }

    /**
     * Streams the dressing's themes matching the given shades, on the computation scheduler. The
     * cursor is closed by use whether mapping succeeds or fails. A missing dressing id makes the
     * !! throw inside the create lambda, and Flowable.create turns that into onError.
     */
    fun getThemes(configuration: Configuration, shadeSearchOutput: ShadeSearchOutput): Flowable<Theme> {
        return Flowable.create<Theme>({ emitter: FlowableEmitter<Theme> ->
            val provider = provider()
            provider.search(
                /* specificThemeId = */ null,
                /* specificThemeConfigChoice = */ null,
                /* wantedDressingId = */ configuration.furniture().dressingId()!!,
                /* shades = */ shadeSearchOutput,
                /* wantedOnly = */ false,
                /* requestType = */ ThemeRequestType.CLASSIC,
                /* sorting = */ configuration.requireCatalog().sorting().dressingThemes
            ).use { cursor ->
                try {
                    // One ThemeTempData serves every row. extractTheme overwrites all eight fields
                    // before each Theme is built, so no value carries over from the previous row.
                    val contextData = Theme.ThemeTempData()
                    // Themes are extracted without extra data. The onChunk hook then fills photos,
                    // links and prices for a whole list at once, instead of running those queries
                    // theme by theme.
                    val mapper = ChunkedMapper.create<Theme>(50)
                    mapper.readFrom(cursor)
                    mapper.onChunk = { themes: List<Theme> ->
                        fillExtraData(configuration, themes)
                    }
                    mapper.reader = { cursor1: DataCursor ->
                        extractTheme(cursor1, configuration, false, contextData)
                    }
                    mapper.emitter = emitter
                    mapper.execute()
                    // Completion is skipped when the subscriber cancelled during mapping, so a
                    // cancelled stream gets no terminal signal.
                    if (!emitter.isCancelled) {
                        emitter.onComplete()
                    }
                } catch (exception: java.lang.Exception) {
                    emitter.onError(exception)
                }
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    private fun provider(): DressingThemeProvider {
        return cacheManager().dressingThemes()
    }

    /**
     * Uses the FOR_COUNT request and reads the first column of the first row as the count. A
     * cursor with no rows yields 0.
     */
    fun getThemeCount(configuration: Configuration, shadeSearchOutput: ShadeSearchOutput): Single<Long> {
        return Single.create<Long> { emitter: SingleEmitter<Long> ->
            val provider = provider()
            provider.search(
                /* specificThemeId = */ null,
                /* specificThemeConfigChoice = */ null,
                /* wantedDressingId = */ configuration.furniture().dressingId()!!,
                /* shades = */ shadeSearchOutput,
                /* wantedOnly = */ false,
                /* requestType = */ ThemeRequestType.FOR_COUNT,
                /* sorting = */ configuration.requireCatalog().sorting().dressingThemes
            ).use { cursor ->
                try {
                    // A disposed observer gets nothing. The cursor is still closed by use.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(if (cursor.moveToNext()) cursor.getLong(0) else 0L)
                    }
                } catch (exception: java.lang.Exception) {
                    emitter.onError(exception)
                }
            }
        }.subscribeOn(Schedulers.computation())
    }

    /**
     * Returns null when the configuration has no dressing. With a default theme id it searches for
     * that theme. Without one it searches with wantedOnly set to true. Only the first row is used,
     * and its extra data is filled.
     */
    fun defaultTheme(configuration: Configuration): Theme? {
        val defaultThemeId = configuration.furniture().defaultThemeId()
        val wantedDressingId = configuration.furniture().dressingId()
        if (wantedDressingId != null) {
            val provider = provider()
            val contextData = Theme.ThemeTempData()
            provider.search(
                /* specificThemeId = */ defaultThemeId,
                /* specificThemeConfigChoice = */ null,
                /* wantedDressingId = */ wantedDressingId,
                /* shades = */ ShadeSearchOutput.empty(),
                /* wantedOnly = */ defaultThemeId == null,
                /* requestType = */ ThemeRequestType.CLASSIC,
                /* sorting = */ configuration.requireCatalog().sorting().dressingThemes
            ).use { defaultOnly -> return if (defaultOnly.moveToNext()) extractTheme(defaultOnly, configuration, true, contextData) else null }
        } else {
            return null
        }
    }

    /**
     * Runs synchronously on the caller's thread with IDS_ONLY, reading column 0 of each row. The
     * LinkedHashSet keeps cursor order and drops repeated ids.
     */
    fun getThemeIdsNow(configuration: Configuration): Set<Long> {
        val provider = provider()
        val result = LinkedHashSet<Long>()
        provider.search(
            /* specificThemeId = */ null,
            /* specificThemeConfigChoice = */ null,
            /* wantedDressingId = */ configuration.furniture().dressingId()!!,
            /* shades = */ ShadeSearchOutput.empty(),
            /* wantedOnly = */ false,
            /* requestType = */ ThemeRequestType.IDS_ONLY,
            /* sorting = */ configuration.requireCatalog().sorting().dressingThemes
        ).use { ids ->
            while (ids.moveToNext()) {
                result.add(ids.getLong(0))
            }
        }
        return result
    }

    /**
     * Accepts an id, a config choice, or both; require throws IllegalArgumentException only when
     * both are null. Like defaultTheme, it returns the first matching row with extra data, or
     * null.
     */
    fun specificTheme(configuration: Configuration, themeId: Long?, themeConfigChoice: String?): Theme? {
        require(!(themeId == null && themeConfigChoice == null)) { "Specify at least an id or a config choice to get a theme" }
        val provider = provider()
        val contextData = Theme.ThemeTempData()
        provider.search(
            /* specificThemeId = */ themeId,
            /* specificThemeConfigChoice = */ themeConfigChoice,
            /* wantedDressingId = */ configuration.furniture().dressingId()!!,
            /* shades = */ ShadeSearchOutput.empty(),
            /* wantedOnly = */ false,
            /* requestType = */ ThemeRequestType.CLASSIC,
            /* sorting = */ configuration.requireCatalog().sorting().dressingThemes
        ).use { themes -> return if (themes.moveToNext()) extractTheme(themes, configuration, true, contextData) else null }
    }

    /**
     * The first row gives a count and a price. For example, count 3 gives MULTIPLE_THEME whatever
     * the price. Count 1 with price 12.5 gives ONE_THEME_WITH_PRICE. Count 1 with a null price, or
     * no row at all, gives ZERO_OR_ONE_THEME. The result is computed once per dressing until
     * invalidate.
     */
    fun shadeConfigFor(dressingId: Long): ShadeConfig {
        return try {
            shadeConfigCache.get(dressingId) {
                val database = cacheManager().database
                val query = QueryBuilder.create(350)
                query.distinct(false)
                query.selectCountAndColumn("themes", "price")
                query.from("themes")
                query.where("themes", "dressing_id", dressingId)
                database.query(
                    query.toString(),
                    ColumnType.LONG, ColumnType.DOUBLE
                ).use { cursor ->
                    var multipleThemes = false
                    var singleThemeWithPrice = false
                    // An empty result falls back to ZERO_OR_ONE_THEME
                    if (cursor.moveToNext()) {
                        // A strict comparison, so a count of exactly 1 falls through to the price
                        // check.
                        multipleThemes = cursor.getLong(0) > 1
                        singleThemeWithPrice = null != cursor.getObject(1)
                    }
                    when {
                        multipleThemes -> ShadeConfig.MULTIPLE_THEME
                        singleThemeWithPrice -> ShadeConfig.ONE_THEME_WITH_PRICE
                        else -> ShadeConfig.ZERO_OR_ONE_THEME
                    }
                }
            }
        } catch (shouldNeverHappen: ExecutionException) {
            // An ExecutionException from the cache lookup is rethrown as IllegalArgumentException
            // naming the dressing id, with the original as cause.
            throw IllegalArgumentException("Cannot retrieve shade config for dressing $dressingId", shouldNeverHappen)
        }
    }

    /**
     * Expects columns in a fixed order: id, name, reference, price, default flag, container id,
     * position, config choice. Column 7 is the only one read as nullable. Callers pass
     * includeExtraData true for single lookups; streaming passes false because the chunk hook
     * fills extra data.
     */
    private fun extractTheme(data: DataCursor, configuration: Configuration, includeExtraData: Boolean, tempData: Theme.ThemeTempData): Theme {
        tempData.id = data.getLong(0)
        tempData.name = data.getString(1)
        tempData.reference = data.getString(2)
        tempData.price = data.getDouble(3)
        tempData.isDefault = data.getBoolean(4)
        tempData.containerId = data.getLong(5)
        tempData.position = data.getLong(6)
        tempData.configChoice = data.getNullableString(7)
        val theme = Theme(tempData)
        theme.linkTo(configuration)
        if (includeExtraData) {
            fillExtraData(configuration, listOf(theme))
        }
        return theme
    }

    /**
     * The order matters. Own photos are loaded first and links second, because the borrowing step
     * below checks photo() and links(). Shades are then post-processed before any price is read.
     */
    private fun fillExtraData(configuration: Configuration, themes: Collection<Theme>) {
        DataLayer.photos().loadPhotos(themes)
        loadShades(themes)

        // Themes without their own photo borrow the one of their first linked shade
        val themesBorrowingShadePhoto: MutableList<ThemeShade> = ArrayList()
        for (theme in themes) {
            if (theme.photo() == null && theme.links().isNotEmpty()) {
                themesBorrowingShadePhoto.add(ThemeShade.create(theme))
            }
        }
        // ThemeShade forwards setPhoto to its theme, so a photo loaded for the first linked shade
        // ends up stored on the theme itself.
        DataLayer.photos().loadPhotos(themesBorrowingShadePhoto)

        // Themes without a stored price get their shades loaded to compute one
        val allShadesOfAllThemes: MutableList<Shade> = ArrayList()
        val themesWithoutPriceShades: MutableMap<Theme, Collection<Shade>> = LinkedHashMap()
        for (theme in themes) {
            // Only themes with a null raw price are priced here. Each works on
            // configuration.copy() reset and loaded from that theme, not on the passed
            // configuration.
            if (theme.rawPrice() == null) {
                val themeCopy = configuration.copy()
                themeCopy.themeInstance().reset(true)
                themeCopy.themeInstance().loadFrom(theme)
                // Every part is stored as displayed on the copy and cast to Shade; any other part
                // type would throw ClassCastException.
                val themeShades = PartsUtils.allShadesFromTheme(themeCopy, ShadeLoader.alreadyLoadedShades).map { part: BasePart<*>? ->
                    themeCopy.storeDisplayedPart(part)
                    part as Shade
                }
                allShadesOfAllThemes.addAll(themeShades)
                themesWithoutPriceShades[theme] = themeShades
            }
        }
        // One batch call covers the shades of all unpriced themes, so their configurations are
        // filled before priceNoCoeff is read below.
        instance.shades().postProcess(allShadesOfAllThemes, FillMode.ALL, isAlreadyAdded = true)

        // Manually compute prices...
        for ((theme1, shades) in themesWithoutPriceShades) {
            // Sums priceNoCoeff over the theme's shades. For example, 10.00 plus 5.50 sets a
            // display price of 15.50. A sum of zero leaves the display price unset.
            var themePrice = BigDecimal.ZERO
            for (shade in shades) {
                themePrice = themePrice.add(shade.configuration().prices().parts().priceNoCoeff(shade))
            }
            if (themePrice.compareTo(BigDecimal.ZERO) != 0) {
                theme1.setDisplayPrice(themePrice)
            }
        }
    }

    /**
     * Adds to each of [themes] its links, the shades it puts on the zones of its dressing, in the
     * order they were cached.
     */
    private fun loadShades(themes: Collection<Theme>) {
        // Returning early avoids building a whereIn query over an empty id set.
        if (themes.isEmpty()) {
            return
        }
        val query = QueryBuilder.create(200)
        query.select("theme_links", false, "_id", "theme_id", "shade_id", "zone_id", "auto_apply_everywhere", "key", "name")
        query.from("theme_links")
        // Ids go into a HashSet, so a theme passed twice is queried once.
        query.whereIn("theme_links", "theme_id", themes.mapTo(HashSet()) { it.id() })
        // Ascending _id order makes each theme's list below keep that order when appended.
        query.orderBy("theme_links", "_id", QueryBuilder.Order.ASC)
        val links = HashMap<Long, MutableList<ThemeLink>>()
        cacheManager().database.query(
            query.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.STRING
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val link = ThemeLink(
                    cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getBoolean(4), cursor.getString(5), cursor.getNullableString(6)
                )
                // Groups links by theme id from the row itself, so one query serves every theme.
                links.getOrPut(link.themeId()) { ArrayList() }.add(link)
            }
        }
        for (theme in themes) {
            // A theme with no rows gets no addLinks call and keeps its current links.
            links[theme.id()]?.let(theme::addLinks)
        }
    }

    /**
     * A [PhotoableSingle] that redirects its [photo] to a [Theme].
     */
    class ThemeShade private constructor(private val theme: Theme) : PhotoableSingle {
        /**
         * Uses the item id of the theme's first link as the shade id. It is computed at
         * construction, so the theme must already have at least one link, which fillExtraData
         * checks before calling create.
         */
        private val fileableType: Pair<String/* type */, Long/* id */> =
            Pair("shade", (theme.links()[0] as ThemeLink).itemId())

        override fun getFileableInfo(): Pair<String/* type */, Long/* id */> {
            return fileableType
        }

        override fun photo(): Photo? {
            return theme.photo()
        }

        override fun setPhoto(photo: Photo?) {
            theme.setPhoto(photo)
        }

        companion object {
            /**
             * The only way to build one, since the constructor is private.
             */
            fun create(theme: Theme): ThemeShade {
                return ThemeShade(theme)
            }
        }
    }
}
