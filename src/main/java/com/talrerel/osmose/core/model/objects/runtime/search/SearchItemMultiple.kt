package com.talrerel.osmose.core.model.objects.runtime.search

import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ServerTag
import java.io.Serializable

/**
 * The tags of one [category] in the shade search panel, at cell [position]: the user picks some of
 * them (a shade then needs one of them), or none ([allChoicesLabel]). Its choices take the next
 * cells.
 */
class SearchItemMultiple(
    val catalog: Catalog,
    val allChoicesLabel: String,
    val category: String,
    val position: Int
) : Serializable {
    private val choices = ArrayList<SearchItemBasic>()

    /** Adds [tags] as choices, each in the cell after the previous one. */
    fun addChoices(tags: List<ServerTag>) {
        tags.forEach { choices.add(SearchItemBasic(it, position + choices.size + 1)) }
    }

    /** The choices. */
    fun subItems(): List<SearchItemBasic> = choices

    /** The ids of the tags picked. */
    fun selectedTagIds(): Set<Long> = choices.filter { it.isSelected }.mapNotNull { it.tag?.id }.toSet()

    /** Picks the choices whose tag [selectedTagIds] holds. */
    fun loadSelection(selectedTagIds: Set<Long>) {
        choices.forEach { it.loadSelection(selectedTagIds) }
    }
}
