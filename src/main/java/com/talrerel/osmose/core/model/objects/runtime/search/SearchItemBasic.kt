package com.talrerel.osmose.core.model.objects.runtime.search

import com.talrerel.osmose.core.model.objects.server.ServerTag
import java.io.Serializable

/**
 * A tag of the shade search panel, which the user picks or not; it sits at cell [position] of the
 * panel, which also numbers its tag group in the search.
 */
class SearchItemBasic(val tag: ServerTag?, val position: Int) : Serializable {

    /** Whether the tag is picked. */
    var isSelected = false

    /** The name shown. */
    fun label(): String = tag?.name ?: ""

    /** Picks the tag when [selectedTagIds] holds it. */
    fun loadSelection(selectedTagIds: Set<Long>) {
        isSelected = tag != null && tag.id in selectedTagIds
    }
}
