package com.talrerel.osmose.core.model.objects.runtime.search.shades

import java.io.Serializable

/**
 * What the user searches shades with: a text, tags picked in tag groups, shade categories, and
 * the chooser section the search applies to. [simplifiedOutput] gives what the shade queries use.
 */
class ShadeSearch : Serializable {
    /** Text searched in shade names and references; blank for none. */
    var text: String = ""

    /** Keeps only the shades that have no category. */
    var onlyItemsWithoutCategories: Boolean = false

    /** Number of the chooser section the search applies to, or null for every section. */
    var section: Int? = null

    private val tagsByGroup = sortedMapOf<Int, Set<Long>>()
    private var categoryIds: List<Long> = emptyList()
    private var categoryIdsWithChildren: List<Long> = emptyList()

    /** The tags picked in the group at [groupPosition]; empty when none. */
    fun selectedTagIdsForGroup(groupPosition: Int): Set<Long> = tagsByGroup[groupPosition] ?: emptySet()

    /** Sets the tags picked in the group at [groupPosition]; an empty set clears the group. */
    fun setSelectedTagIdsForGroup(groupPosition: Int, tagIds: Set<Long>) {
        if (tagIds.isEmpty()) {
            tagsByGroup.remove(groupPosition)
        } else {
            tagsByGroup[groupPosition] = LinkedHashSet(tagIds)
        }
    }

    /**
     * Sets the picked categories: [selected] as the user picked them, [withChildren] the same
     * with all their sub-categories.
     */
    fun setCategories(selected: List<Long>, withChildren: List<Long>) {
        categoryIds = ArrayList(selected)
        categoryIdsWithChildren = ArrayList(withChildren)
    }

    /** Narrows the search to the category [categoryId] of the section [sectionNumber]. */
    fun setSectionAndCategory(sectionNumber: Long, categoryId: Long) {
        section = sectionNumber.toInt()
        setCategories(listOf(categoryId), listOf(categoryId))
    }

    /** The search as the queries use it; groups without a picked tag are left out. */
    fun simplifiedOutput(): ShadeSearchOutput =
        ShadeSearchOutput(
            text.trim(),
            tagsByGroup.values.map { ArrayList(it) },
            categoryIds,
            categoryIdsWithChildren,
            onlyItemsWithoutCategories,
            section,
        )

    /**
     * A shade search reduced to what the queries filter on. A shade matches when it matches the
     * text, at least one tag of every tag group, and the categories.
     */
    class ShadeSearchOutput(
        private val text: String,
        private val tags: List<List<Long>>,
        private val categoryIds: List<Long>,
        private val categoryIdsWithChildren: List<Long>,
        private val onlyItemsWithoutCategories: Boolean,
        private val section: Int?,
    ) : Serializable {
        /** The searched text; empty for none. */
        fun text(): String = text

        /** Whether a text is searched. */
        fun hasText(): Boolean = text.isNotBlank()

        /** The tag groups: each one lists the tags of which a shade must have at least one. */
        fun tags(): List<List<Long>> = tags

        /** Whether tags are searched. */
        fun hasTags(): Boolean = tags.isNotEmpty()

        /** Whether only the shades without a category are searched. */
        fun onlyItemsWithoutCategories(): Boolean = onlyItemsWithoutCategories

        /** Whether categories are searched; [withChildren] counts their sub-categories too. */
        fun hasCategories(withChildren: Boolean): Boolean = categoryIds(withChildren).isNotEmpty()

        /** The searched categories; [withChildren] adds their sub-categories. */
        fun categoryIds(withChildren: Boolean): List<Long> =
            if (withChildren) categoryIdsWithChildren else categoryIds

        /** Whether the search applies to the chooser section [sectionNumber]. */
        fun matchesSection(sectionNumber: Int): Boolean = section == null || section == sectionNumber

        companion object {
            /** A search that filters nothing. */
            @JvmStatic
            fun empty(): ShadeSearchOutput =
                ShadeSearchOutput("", emptyList(), emptyList(), emptyList(), false, null)
        }
    }
}
