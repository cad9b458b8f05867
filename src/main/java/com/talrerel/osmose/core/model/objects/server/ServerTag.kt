package com.talrerel.osmose.core.model.objects.server

/**
 * A tag the back office puts on shades (the "tags" of the catalogue cache): [name], and the
 * [category] grouping it with others, or null.
 */
class ServerTag(val id: Long, val name: String, val category: String?) : ServerTagBase() {

    /** Whether the tag belongs to a category. */
    val isCategorized: Boolean
        get() = !category.isNullOrEmpty()

    override fun type(): ServerTagType = ServerTagType.SIMPLE

    override fun categoryOrName(): String = category?.takeIf { it.isNotEmpty() } ?: name

    /** The tags of one category, starting with [first]. */
    class ServerTags(first: ServerTag) : ServerTagBase() {
        private val tags = arrayListOf(first)

        /** Adds [tag] to the group. */
        fun add(tag: ServerTag) {
            tags.add(tag)
        }

        /** The group's category. */
        fun category(): String = tags[0].categoryOrName()

        /** The group's tags, sorted by name. */
        fun tags(): List<ServerTag> = tags.sorted()

        override fun type(): ServerTagType = ServerTagType.CATEGORIZED

        override fun categoryOrName(): String = category()
    }
}
