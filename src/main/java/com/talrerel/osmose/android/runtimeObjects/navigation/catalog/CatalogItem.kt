package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Collection
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Furniture
import android.content.Context
import app.item.factory.DataLayer
import java.io.Serializable
import java.util.concurrent.Callable
import io.reactivex.rxjava3.core.Single

/**
 * One place of the catalogue navigation: what a catalogue screen lists ([type]) and where from
 * (the [catalog], and its [category] or [collection]). It travels in the fragments' arguments.
 */
class CatalogItem(
    /** What the screen lists. */
    val type: Type,
    /** The catalog listed from. */
    val catalog: Catalog?,
    /** The category listed, when the item names one. */
    val category: Category? = null,
    /** The collection listed, when the item names one. */
    val collection: Collection? = null,
    private val configuration: Configuration? = null,
) : Serializable {

    /** The first item shown when the list was left, kept to scroll back to it; null when none. */
    var scrollPosition: Int? = null

    /** The configuration the item was opened for (the one to replace), or null. */
    fun configuration(): Configuration? = configuration

    /** The label of the way back to the screen that opened the item, or null. */
    var backLabel: String? = null

    /** The configuration a datasheet item shows, or null for the other items. */
    var configurationPair: ConfigurationPair? = null

    /** Where the item was opened from: the app's screens, or a request from outside them. */
    enum class Origin { INTERNAL, EXTERNAL }

    /** What a catalogue screen lists. */
    enum class Type {
        /** The furniture of a category and of all its sub-categories. */
        ALL_CHILDREN,
        /** The bookmarked furniture. */
        BOOKMARKS,
        /** The furniture of a category. */
        CATEGORY,
        /** The furniture of a collection. */
        COLLECTION,
        /** The furniture of a collection, one to pick in place of a configuration. */
        COLLECTION_FOR_REPLACEMENT,
        /** The furniture found by a search. */
        SEARCH_RESULTS,
        /** The datasheet of one piece of furniture. */
        DATASHEET,
    }

    /**
     * The configuration a datasheet shows: the id it is loaded from (the furniture's), and the
     * configuration once loaded, which is not kept with the item.
     */
    class ConfigurationPair(
        /** The id the configuration is loaded from. */
        val configurationId: Long?,
    ) : Serializable {
        /** The configuration loaded, or null until then. */
        @Transient
        var configuration: Configuration? = null

        private companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Makes the item on which the user completes a configuration of [catalog] (the sizes of a
     * parametric product).
     */
    fun interface Factory {
        /** The item completing [configuration], in [catalog]. */
        fun create(catalog: Catalog, configuration: Configuration): CatalogItem

        companion object {
            /** Completes a configuration on its furniture's datasheet. */
            @JvmField
            val DATASHEET = Factory { catalog, configuration ->
                CatalogItem(Type.DATASHEET, catalog, configuration = configuration).apply {
                    configurationPair = ConfigurationPair(configuration.furniture().id())
                }
            }
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        /**
         * The item on which the user completes [configuration] of [catalog], made by [factory];
         * [company] is the catalog's company, when known.
         */
        @JvmStatic
        fun fromConfiguration(catalog: Catalog, @Suppress("UNUSED_PARAMETER") company: Company?, configuration: Configuration, factory: Factory): CatalogItem =
            factory.create(catalog, configuration)

        /** The item listing the furniture of [category], in its catalog. */
        @JvmStatic
        fun forCategory(category: Category): CatalogItem = CatalogItem(Type.CATEGORY, category.catalog(), category)

        /** The item of the datasheet of [furniture], in its catalog. */
        @JvmStatic
        fun forFurniture(furniture: Furniture): CatalogItem =
            CatalogItem(Type.DATASHEET, furniture.catalog()).apply { configurationPair = ConfigurationPair(furniture.id()) }

        /** The item listing every product of the current catalog: the root of the catalogue panel. */
        @JvmStatic
        fun root(@Suppress("UNUSED_PARAMETER") context: android.content.Context?): CatalogItem =
            CatalogItem(Type.ALL_CHILDREN, app.item.factory.DataLayer.instance().currentCatalog(true))

        /** The item listing the bookmarked products, in the current catalog. */
        @JvmStatic
        fun favorites(): CatalogItem = CatalogItem(Type.BOOKMARKS, app.item.factory.DataLayer.instance().currentCatalog(true))

        /** The item listing the collection of [configuration]'s furniture, opened for [configuration]. */
        @JvmStatic
        fun forConfiguration(configuration: Configuration): CatalogItem =
            CatalogItem(Type.COLLECTION, configuration.catalog(), collection = configuration.collection(), configuration = configuration)

        /** The item listing the products to pick in place of [configuration]: those of its collection. */
        @JvmStatic
        fun forReplacement(configuration: Configuration): CatalogItem =
            CatalogItem(Type.COLLECTION_FOR_REPLACEMENT, configuration.catalog(), collection = configuration.collection(), configuration = configuration)

        /**
         * The item listing the furniture of the category [categoryId], read from the cache when
         * subscribed to (an error when the cache has no such category), opened from [origin] on the
         * screen [context].
         */
        @JvmStatic
        fun fromCategory(@Suppress("UNUSED_PARAMETER") context: Context, categoryId: Long, @Suppress("UNUSED_PARAMETER") origin: Origin): Single<CatalogItem> =
            Single.fromCallable(Callable {
                forCategory(DataLayer.categories().findCategoryById(categoryId) ?: throw NoSuchElementException("No category $categoryId in the catalogue"))
            })

        /** The item of the datasheet of [furniture], opened from a screen whose way back is [backLabel]. */
        @JvmStatic
        fun fromFurniture(furniture: Furniture, backLabel: String?): CatalogItem =
            forFurniture(furniture).apply { this.backLabel = backLabel }
    }
}
