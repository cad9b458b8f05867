package com.talrerel.osmose.core.model.interfaces

/**
 * An object the back office can tag. The cache links tags to objects in the tag_links table,
 * through the object's id and its [TaggableType].
 */
interface Taggable {
    /**
     * Kinds of tagged objects, with the text the tag_links table stores in taggable_type.
     */
    enum class TaggableType(
        /** Value of the taggable_type column for this kind. */
        @JvmField val dbValue: String,
    ) {
        /** Shades. */
        SHADES("shade"),
    }
}
