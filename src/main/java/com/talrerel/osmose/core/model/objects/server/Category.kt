package com.talrerel.osmose.core.model.objects.server

import app.core.common.PhotoStyle as ScaleType
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint

/**
 * A category of a catalogue. It is built from a [CategoryTempData] that the cache fills row by
 * row; its child categories are added afterwards.
 */
class Category(data: CategoryTempData) {
    private val id: Long = data.id
    private val parentId: Long = data.parentId
    private val name: String = data.name
    private val isMainCategory: Boolean = data.isMainCategory
    private val catalog: Catalog? = data.catalog
    private val position: Long = data.position
    private val shortName: String = data.shortName
    private val subtitle: String = data.subtitle
    private val photoStyle: ScaleType? = data.photoStyle
    private val parametricEntryPoint: ParametricEntryPoint = data.parametricEntryPoint
    private val childrenSorting: SortingOrder = data.childrenSorting
    private val url: String? = data.url
    private val hasFurnitures: Boolean = data.hasFurnitures
    private val hasCaptures: Boolean = data.hasCaptures
    private val parent: Category? = data.parent
    private val children: MutableList<Category> = ArrayList()

    /** Server id of the category. */
    fun id(): Long = id

    /** Id of the parent category, -1 for a top-level category. */
    fun parentId(): Long = parentId

    /** Name of the category. */
    fun name(): String = name

    /** Whether the category is a main category of its catalogue. */
    fun isMainCategory(): Boolean = isMainCategory

    /** The catalogue of the category. */
    fun catalog(): Catalog = checkNotNull(catalog) { "Category $id has no catalog" }

    /** Position given by the back office. */
    fun position(): Long = position

    /** Short name of the category. */
    fun shortName(): String = shortName

    /** Subtitle of the category. */
    fun subtitle(): String = subtitle

    /** How the category photo is scaled. */
    fun photoStyle(): ScaleType? = photoStyle

    /** Whether the category opens a parametric configurator. */
    fun parametricEntryPoint(): ParametricEntryPoint = parametricEntryPoint

    /** Order the children of the category are listed in. */
    fun childrenSorting(): SortingOrder = childrenSorting

    /** Web link of the category, or null. */
    fun url(): String? = url

    /** Whether furniture is filed directly under the category. */
    fun hasFurnitures(): Boolean = hasFurnitures

    /** Whether server captures are filed directly under the category. */
    fun hasCaptures(): Boolean = hasCaptures

    /** Whether the category itself holds furniture or captures. */
    fun hasChildItems(): Boolean = hasFurnitures || hasCaptures

    /** The parent the category was listed under, or null. */
    fun parent(): Category? = parent

    /** The child categories added so far. */
    fun children(): List<Category> = children

    /** Adds child categories, after those already added. */
    fun addCategoryChildren(categories: kotlin.collections.Collection<Category>) {
        children.addAll(categories)
    }

    override fun toString(): String = "Category($id, $name)"

    /**
     * The values of one category row. One instance may be reused for several rows: [Category]
     * copies what it needs.
     */
    class CategoryTempData {
        var id: Long = 0L
        var parentId: Long = -1L
        var name: String = ""
        var isMainCategory: Boolean = false
        var catalog: Catalog? = null
        var position: Long = 0L
        var shortName: String = ""
        var subtitle: String = ""
        var photoStyle: ScaleType? = null
        var parametricEntryPoint: ParametricEntryPoint = ParametricEntryPoint.NONE
        var childrenSorting: SortingOrder = SortingOrder.UNDEFINED
        var url: String? = null
        var hasFurnitures: Boolean = false
        var hasCaptures: Boolean = false
        var parent: Category? = null
    }
}
