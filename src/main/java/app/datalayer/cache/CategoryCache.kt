package app.datalayer.cache

import app.cache.table.CategoryTable
import app.cache.table.manager.CacheManager
import app.item.factory.BaseDataLayer
import app.item.factory.DataCursor
import app.item.factory.DataLayer
import app.core.common.PhotoStyle as ScaleType
import app.toolkit.cache.LRUCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutionException

/**
 * Provides categories from the database.
 */
class CategoryCache(instance: DataLayer) : BaseDataLayer(instance) {
    private val provider
        get() = cacheManager().categories()

    /*
     * Cache whether categories have something below them (furniture, captures or non-empty children).
     */
    private val hasChildrenCache = LRUCache<Long, Boolean>(500)

    /**
     * Drops every cached hasDeepChildren answer so later calls query the database again.
     */
    override fun invalidate() {
        hasChildrenCache.clear()
    }

    /**
     * All top-level categories in given catalog.
     */
    fun getRootCategories(catalog: Catalog): Flowable<Category> {
        // A parentId of -1 selects the top-level rows; onBackpressureBuffer lets a slow subscriber
        // keep all of them.
        return listChildCategories(catalog, null, -1L, false)
            .observeOn(Schedulers.computation())
            .onBackpressureBuffer()
    }

    /**
     * Fetch categories from the database.
     *
     * @param onlyMainCategories if true, subCategories are not listed.
     */
    private fun queryCategories(
        catalog: Catalog?,
        parent: Category?,
        parentId: Long?,
        onlyMainCategories: Boolean,
    ): List<Category> {
        val categories = mutableListOf<Category>()
        provider.queryCategories(
            catalog = catalog,
            parentId = parentId,
            onlyMainCategories = onlyMainCategories
        ).use { cursor ->
            val data = Category.CategoryTempData()
            while (cursor.moveToNext()) {
                val category = extractCategory(
                    cursor,
                    data,
                    parent,
                    !ModelConfiguration.areEmptyCategoriesHidden
                )
                category?.let { categories.add(it) }
            }
        }
        return categories
    }

    /** The category holding the furniture [furnitureId], or null if there is none. */
    fun categoryOf(furnitureId: Long): Category? {
        provider.queryCategories(
            furnitureId = furnitureId
        ).use {
            return if (it.moveToNext()) {
                extractCategory(it, Category.CategoryTempData(), null, true/*includeEmptyCategories*/)
            } else null
        }
    }

    fun findCategoryById(id: Long): Category? {
        provider.queryCategories(
            categoryId = id
        ).use {
            return if (it.moveToNext()) {
                // Empty categories are always included here, so a found row is never turned into
                // null.
                extractCategory(it, Category.CategoryTempData(), null, true/*includeEmptyCategories*/)
            } else null
        }
    }

    /**
     * Main categories of the current catalog.
     */
    fun getAllCategories(): Flowable<Category> {
        // A null parentId applies no parent filter, so main categories from every level are
        // listed.
        return listChildCategories(
            DataLayer.catalogs().mainCatalog(false),
            null,
            null,
            true /*onlyMainCategories*/
        ).observeOn(Schedulers.computation())
    }

    /**
     * Whether the category has, directly or through its children, furniture or captures.
     * Results are cached.
     */
    fun hasDeepChildren(categoryId: Long): Boolean {
        try {
            // Recursion stops at the first child that has furniture or captures (columns 1 and 2)
            // or deep children; true and false results are both stored per id, also for each child
            // visited.
            return hasChildrenCache.get(categoryId) {
                (provider as CategoryTable)
                    .childrenCursor(categoryId)
                    .use {
                        while (it.moveToNext()) {
                            val childId = it.getLong(0)
                            if (it.getBoolean(1) ||
                                it.getBoolean(2) ||
                                hasDeepChildren(childId)
                            ) {
                                return@get true
                            }
                        }
                        return@get false
                    }
            }!!
        } catch (e: ExecutionException) {
            // The loader's failure reaches callers as an unchecked exception.
            throw IllegalStateException("Could not retrieve state of category children", e)
        }
    }

    /**
     * @return the category with the given id, or null if there is none.
     */
    fun getCategory(categoryId: Long): Category? {
        provider.queryCategories(
            categoryId = categoryId
        ).use {
            return if (it.moveToNext()) {
                extractCategory(
                    it,
                    Category.CategoryTempData(),
                    null,
                    true /*includeEmptyCategories*/
                )
            } else null
        }
    }

    /**
     * @return the direct child categories of the given parent.
     */
    fun getChildCategories(parent: Category): Flowable<Category> {
        return listChildCategories(parent.catalog(), parent, parent.id(), false)
            .observeOn(Schedulers.computation())
            .onBackpressureBuffer()
    }

    /**
     * @return The categories with their children listed.
     */
    fun fillChildren(categories: Flowable<Category>): Flowable<Category> {
        // The query runs inside map, on the thread that emits upstream items; observeOn only moves
        // what follows.
        return categories.map { category ->
            category.addCategoryChildren(
                queryCategories(
                    category.catalog(),
                    category,
                    category.id(),
                    false
                )
            )
            category
        }
            .observeOn(Schedulers.computation())
    }

    /**
     * List the categories to show below a category.
     * A category that has items is emitted itself; otherwise its children are walked,
     * emitting those that have items and descending into the others.
     * Without a category, the walk starts from the root level.
     *
     * @param category The category to list.
     */
    fun listCategoriesTwoLevels(category: Category?, catalog: Catalog): Flowable<Category> {
        return Flowable.create<Category>({ emitter: FlowableEmitter<Category> ->
            try {
                val categoryTempData = Category.CategoryTempData()
                if (category != null && category.hasChildItems()) {
                    // Category itself has items - display it as the only tab.
                    emitter.onNext(category)
                } else {
                    // Used as a stack: the last category added is queried next, so the walk is
                    // depth-first and output follows that order rather than one level at a time.
                    val unvisitedChildren = ArrayList<Category?>(20)
                    if (category != null) {
                        unvisitedChildren.add(category)
                    } else {
                        unvisitedChildren.add(null)
                    }

                    // Cancellation is checked before each query and each row, so a cancelled walk
                    // stops early and does not complete.
                    while (!emitter.isCancelled && !unvisitedChildren.isEmpty()) {
                        // A null entry is read as -1, the parent id used here for the root level.
                        val nextParentCategory = unvisitedChildren.removeAt(unvisitedChildren.size - 1)
                        val nextParent: Long = nextParentCategory?.id() ?: -1
                        provider
                            .queryCategories(
                                catalog = catalog,
                                parentId = nextParent
                            ).use { cursor ->
                                while (!emitter.isCancelled && cursor.moveToNext()) {
                                    val child = extractCategory(
                                        cursor,
                                        categoryTempData,
                                        nextParentCategory,
                                        !ModelConfiguration.areEmptyCategoriesHidden
                                    )
                                    if (child != null) {
                                        if (child.hasChildItems()) {
                                            emitter.onNext(child)
                                        } else {
                                            // Children without items are not emitted; they are
                                            // queued so their own children are checked.
                                            unvisitedChildren.add(child)
                                        }
                                    }
                                }
                            }
                    }
                }

                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .observeOn(Schedulers.computation())
    }

    /**
     * All the categories below [category] in [catalog], at every depth, [category] itself first;
     * without a category, every category of [catalog]. Each parent is listed before its children.
     */
    fun allCategories(category: Category?, catalog: Catalog): Flowable<Category> {
        return Flowable.create<Category>({ emitter: FlowableEmitter<Category> ->
            try {
                val categoryTempData = Category.CategoryTempData()
                // The categories whose children are still to be read; null stands for the root
                // level (parent id -1).
                val unvisited = ArrayDeque<Category?>()
                if (category != null) {
                    emitter.onNext(category)
                }
                unvisited.add(category)
                while (!emitter.isCancelled && unvisited.isNotEmpty()) {
                    val parent = unvisited.removeFirst()
                    provider.queryCategories(catalog = catalog, parentId = parent?.id() ?: -1L).use { cursor ->
                        while (!emitter.isCancelled && cursor.moveToNext()) {
                            val child = extractCategory(
                                cursor,
                                categoryTempData,
                                parent,
                                !ModelConfiguration.areEmptyCategoriesHidden
                            )
                            if (child != null) {
                                emitter.onNext(child)
                                unvisited.add(child)
                            }
                        }
                    }
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .observeOn(Schedulers.computation())
    }

    /**
     * List child categories.
     * This is a generic function for searching categories in the database.
     *
     * @param catalog            - The catalog to consider.
     * @param parent             - Set as the parent of the listed categories.
     * @param parentId           - If specified, will only consider category that have this parentId.
     * @param onlyMainCategories - if true, subCategories are not listed.
     */
    private fun listChildCategories(
        catalog: Catalog?, parent: Category?, parentId: Long?,
        onlyMainCategories: Boolean,
    ): Flowable<Category> {
        return Flowable.create<Category>({ emitter ->
            val categories: Iterator<Category>
            try {
                // The whole query is read into a list before the first item is emitted; a failure
                // here ends the stream with onError and nothing emitted.
                categories = queryCategories(catalog, parent, parentId, onlyMainCategories).iterator()
            } catch (e: Exception) {
                emitter.onError(e)
                return@create
            }

            try {
                while (categories.hasNext()) {
                    val c = categories.next()
                    // After cancellation the rest of the list is still iterated but nothing more
                    // is emitted.
                    if (!emitter.isCancelled) {
                        emitter.onNext(c)
                    }
                }

                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Build a category from the current row of a cursor.
     *
     * @param parent Parent set on the built category.
     * @return the category, or null if it has nothing to simulate and empty categories are not included.
     */
    fun extractCategory(
        cursor: DataCursor,
        tempData: Category.CategoryTempData,
        parent: Category?,
        includeEmptyCategories: Boolean,
    ): Category? {
        // Fixed column layout: 3 to 6 are not read here, 16 and 17 hold the furniture and capture
        // flags.
        tempData.id = cursor.getLong(0)
        tempData.parentId = cursor.getLong(1)
        tempData.name = cursor.getString(2)
        tempData.isMainCategory = cursor.getBoolean(7)
        tempData.catalog = DataLayer.catalogs()
            .getCatalogNow(cursor.getLong(8))
        tempData.position = cursor.getLong(9)
        tempData.shortName = cursor.getString(10)
        tempData.subtitle = cursor.getString(11)
        tempData.photoStyle = cursor.getString(12)
            .let { style -> if(style.isBlank()) ScaleType.PARENT_POLICY else ScaleType.fromValue(style) }
        tempData.parametricEntryPoint = ParametricEntryPoint.fromValue(cursor.getString(13))
        tempData.childrenSorting = SortingOrder.fromValue(cursor.getString(14))
        tempData.url = cursor.getNullableString(15)
        tempData.hasFurnitures = cursor.getBoolean(16)
        tempData.hasCaptures = cursor.getBoolean(17)
        tempData.parent = parent

        val category = Category(tempData)
        // This runs before the filter below, so it also happens for categories that are then
        // dropped.
        DataLayer.objectRegistry().register(category)

        // Do not expose categories with nothing to simulate unless asked to.
        return if (includeEmptyCategories || category.hasChildItems() || hasDeepChildren(category.id())) {
            category
        } else null
    }
}
