package app.cache.provider.model

import app.item.factory.DataCursor
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The cache of the furniture categories.
 */
interface CategoryProvider {
    /**
     * Queries the categories, ordered by position. Every filter left null (or false) is not
     * applied.
     *
     * The columns are: 0 id, 1 parent id (-1 for a root), 2 name, 3 description, 4 reference,
     * 5 keywords, 6 icon, 7 main category flag, 8 catalog id, 9 position, 10 short name, 11 subtitle,
     * 12 photo style, 13 parametric entry point, 14 children sorting, 15 url, 16 whether furniture
     * is in the category, 17 whether a server capture is linked to it.
     *
     * @param catalog only the categories of this catalog.
     * @param parentId only the children of this category; -1 for the roots.
     * @param onlyMainCategories only the main categories.
     * @param categoryId only this category.
     * @param furnitureId only the category of this furniture.
     */
    fun queryCategories(
        catalog: Catalog? = null,
        parentId: Long? = null,
        onlyMainCategories: Boolean = false,
        categoryId: Long? = null,
        furnitureId: Long? = null,
    ): DataCursor
}
