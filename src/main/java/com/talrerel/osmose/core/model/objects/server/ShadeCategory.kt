package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import text.Pair

/**
 * A category the back office files shades under. The shade choosers group shades by category, and
 * walk up to the root through [parent]. Two categories of the same id are equal.
 */
class ShadeCategory(
    private val id: Long,
    private val name: String,
    private val parent: ShadeCategory?,
) : PhotoableSingle {
    private var photo: Photo? = null

    /** Server id of the category. */
    fun id(): Long = id

    /** Name of the category. */
    fun name(): String = name

    /** The category this one is under, or null for a root category. */
    fun parent(): ShadeCategory? = parent

    /** The names of the parents, from the root, then the name of the category, joined by " > ". */
    fun nameWithParents(): String = parent?.let { "${it.nameWithParents()} > $name" } ?: name

    override fun getFileableInfo(): Pair<String, Long> = Pair("shade_category", id)

    override fun photo(): Photo? = photo

    override fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    override fun equals(other: Any?): Boolean = other is ShadeCategory && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "ShadeCategory($id, $name)"
}
