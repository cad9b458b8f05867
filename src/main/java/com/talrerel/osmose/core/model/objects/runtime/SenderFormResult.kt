package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import java.math.BigDecimal

/** The values the user entered in the sender form, by field. */
class SenderFormResult {
    private val values: MutableMap<SenderFormField, Any> = LinkedHashMap()

    /** Records [value] (a text or a [BigDecimal]) for [field], in place of any earlier one. */
    fun save(field: SenderFormField, value: Any) {
        values[field] = value
    }

    /** The text entered for [field], or null when none was saved as text. */
    fun stringValueOf(field: SenderFormField): String? = values[field] as? String

    /** The number entered for [field], or null when none was saved as a number. */
    fun numericValueOf(field: SenderFormField): BigDecimal? = values[field] as? BigDecimal
}
