package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects

import com.talrerel.osmose.core.model.enums.furniture.SearchField
import java.io.Serializable
import java.math.BigDecimal

/**
 * The values the user searches projects with. The project provider turns them into its query.
 */
class ProjectSearch : Serializable {
    /** Text searched in project names; blank for none. */
    var text: String = ""

    /** Whether a text is searched. */
    fun hasText(): Boolean = text.isNotBlank()

    /** The fields of the search, activated or not. */
    val fields: MutableList<ProjectField> = ArrayList()

    /** The activated fields that are predefined ones. */
    fun activatedPredefinedFields(): List<ProjectField> =
        fields.filter { it.activated && it.predefined != null }

    /**
     * A field of the project search: a range of values a project's value must fall in.
     *
     * @property predefined the predefined field it is, or null for another field.
     * @property min the lowest value accepted, or null for no lower bound.
     * @property max the highest value accepted, or null for no upper bound.
     */
    class ProjectField(
        val predefined: SearchField?,
        val min: BigDecimal?,
        val max: BigDecimal?,
    ) : Serializable {
        /** Whether the field takes part in the search. */
        var activated: Boolean = false

        /** Whether [value] falls within the range, bounds included. */
        fun isValid(value: BigDecimal): Boolean =
            (min == null || value >= min) && (max == null || value <= max)
    }
}
