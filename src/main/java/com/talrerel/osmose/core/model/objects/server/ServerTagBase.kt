package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * What the shade search offers to pick: a single tag, or a group of the tags of one category.
 * Tags and groups sort together by their shown name.
 */
abstract class ServerTagBase : Comparable<ServerTagBase>, Serializable {

    /** Whether this is a single tag or a group of tags. */
    abstract fun type(): ServerTagType

    /** The name shown: the tag's name, or the group's category. */
    abstract fun categoryOrName(): String

    override fun compareTo(other: ServerTagBase): Int =
        String.CASE_INSENSITIVE_ORDER.compare(categoryOrName(), other.categoryOrName())

    /** The kinds of [ServerTagBase]. */
    enum class ServerTagType {
        /** A single tag ([ServerTag]). */
        SIMPLE,

        /** The tags of one category ([ServerTag.ServerTags]). */
        CATEGORIZED
    }
}
