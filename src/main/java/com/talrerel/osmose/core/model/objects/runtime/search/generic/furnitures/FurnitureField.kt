package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.osmose.core.model.enums.furniture.SearchField
import java.io.Serializable

/**
 * A field of the furniture search: a text a furniture's value must contain.
 *
 * @property predefined the predefined field it is, or null for another field.
 * @property textMainValue the text searched, or null for none.
 */
class FurnitureField(
    val predefined: SearchField?,
    val textMainValue: String?,
) : Serializable {
    /** Whether the field takes part in the search. */
    var activated: Boolean = false
}
