/*
 * Works out, per assembly, how many themes it has and whether one is priced, and builds the
 * default theme for a furniture configuration. Accessory configs are computed by a count query on
 * a cache miss and kept in a small LRU cache that invalidate empties. defaultTheme takes the first
 * row from the theme provider and hands it to extractTheme. extractTheme turns the row into a
 * registered AssemblyTheme, attaches its links and, when it has no price, sets a display price
 * summed from its accessory parts.
 */
package app.datalayer.cache

import app.database.refresh.Cursor2.ColumnType
import app.database.refresh.QueryBuilder
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.datalayer.common.registry.DataProviderRegistry
import app.toolkit.cache.LRUCache
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

class AssemblyThemeCache(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Keyed by assembly id with room for 50 entries; invalidate clears it, so configs are
     * recomputed after a data refresh.
     */
    val accessoryConfigCache = LRUCache<Long, AccessoryConfig>(50)

    override fun invalidate() {
        accessoryConfigCache.clear()
    }

    /**
     * The loader runs only when assemblyId is not cached. One row gives the theme count and a
     * price: count 3 gives MULTIPLE_THEME, count 1 with price 12.5 gives ONE_THEME_WITH_PRICE, and
     * count 1 with a null price, or no row, gives ZERO_OR_ONE_THEME. An ExecutionException raised
     * while getting the value is rethrown as IllegalArgumentException naming the assembly.
     */
    fun accessoryConfig(assemblyId: Long) = try {
        accessoryConfigCache.get(assemblyId) {
            val database = cacheManager().database
            // Reads the number of themes of the assembly and a theme price
            val query = QueryBuilder.create(350)
            query.distinct(false)
            query.selectCountAndColumn("assembly_themes", "price")
            query.from("assembly_themes")
            query.where("assembly_themes", "assembly_id", assemblyId)
            database.query(query.toString(), ColumnType.LONG, ColumnType.DOUBLE).use {
                if (it.moveToNext()) {
                    when {
                        // The count is tested first, so the price only decides between the
                        // single-theme cases.
                        it.getLong(0) > 1L -> AccessoryConfig.MULTIPLE_THEME
                        it.getNullableDouble(1) != null -> AccessoryConfig.ONE_THEME_WITH_PRICE
                        else -> AccessoryConfig.ZERO_OR_ONE_THEME
                    }
                } else AccessoryConfig.ZERO_OR_ONE_THEME
            }
        }
    } catch (t: ExecutionException) {
        throw IllegalArgumentException("Cannot retrieve accessory config for assembly $assemblyId", t)
    }

    /**
     * Gives null unless the accessory config is configurable and uses the new system. Otherwise
     * the first theme of the assembly, in the catalog's theme sorting, is used. The !! throws if
     * the furniture has no assembly id in that branch.
     */
    fun defaultTheme(configuration: Configuration): AssemblyTheme? =
        when {
            configuration.furniture().accessoryConfig().isConfigurable
                    && configuration.furniture().accessoryConfig().useNewSystem ->
                themeProvider().resultFor(
                    null,
                    configuration.furniture().assemblyId()!!,
                    true,
                    configuration.requireCatalog().sorting().assemblyThemes
                ).use {
                    if (it.moveToNext()) {
                        extractTheme(it, configuration, AssemblyTheme.AssemblyThemeTempData())
                    } else null
                }
            else -> null
        }

    /**
     * Reads columns 0 to 5 as id, name, price, default flag, container id and position into the
     * caller's tempData. The theme is built from it and registered before its links are added.
     */
    internal fun extractTheme(
        c: DataCursor,
        configuration: Configuration,
        tempData: AssemblyTheme.AssemblyThemeTempData
    ) = tempData.apply {
        id = c.getLong(0)
        name = c.getString(1)
        price = c.getBigDecimal(2)
        isDefault = c.getBoolean(3)
        containerId = c.getLong(4)
        position = c.getLong(5)
    }.let {
        AssemblyTheme(it).also {
            DataLayer.objectRegistry().register(it)
        }
    }.also { theme ->
        theme.addLinks(
            DataLayers.themeLinks().forTheme(theme.id())
        )
        // Only unpriced themes get a display price. The configuration is copied and its theme
        // instance reset and loaded from this theme. Then priceNoCoeff is summed over the theme's
        // accessory parts. Parts at 10 and 5.5 give 15.5. No parts give 0, and then no display
        // price is set.
        if (theme.rawPrice() == null) {
            // The copy keeps reset and loadFrom from changing the caller's configuration.
            configuration.copy()
                .also {
                    it.assemblyThemeInstance().reset(true)
                    it.assemblyThemeInstance().loadFrom(theme)
                }
                .let { copy ->
                    PartsUtils.allAccessoriesFromTheme(copy, DataProviderRegistry.accessoryProvider())
                        .fold(BigDecimal.ZERO) { price, part -> price + copy.prices().parts().priceNoCoeff(part) }
                }
                .takeIf { it.compareTo(BigDecimal.ZERO) != 0 }
                ?.also { theme.setDisplayPrice(it) }
        }
    }

    internal fun themeProvider() =
        cacheManager().assemblyThemes()
}
