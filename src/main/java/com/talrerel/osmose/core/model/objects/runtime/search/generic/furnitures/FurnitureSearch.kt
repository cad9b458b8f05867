package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures

import java.io.Serializable

/**
 * The values the user searches or filters furniture with. The furniture data layer turns them
 * into its query.
 */
class FurnitureSearch : Serializable {
    /** The fields of the search, activated or not. */
    val fields: MutableList<FurnitureField> = ArrayList()

    /** The activated fields that are predefined ones. */
    fun activatedPredefinedFields(): List<FurnitureField> =
        fields.filter { it.activated && it.predefined != null }
}
