package com.talrerel.osmose.shared.model.objects.server.fields.utils

import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField

/** Helpers for the dynamic fields of a furniture's datasheet. */
object DynamicFieldsUtils {

    /**
     * Sorts [fields] in place in the order of the product sheet's fields (their position); fields
     * without a product sheet field come last.
     */
    @JvmStatic
    fun sort(fields: MutableList<FurnitureDynamicField>) {
        fields.sortBy { it.linkedItem()?.position() ?: Long.MAX_VALUE }
    }
}
