package com.talrerel.osmose.core.model.enums

/**
 * Order in which the catalogue lists a kind of item (shades, themes, captures...). The catalogue
 * stores one order per kind; the cache queries turn it into an ORDER BY clause.
 */
enum class SortingOrder(private val value: String) {
    /** By name, A to Z. */
    NAME_ASC("name_asc"),

    /** By name, Z to A. */
    NAME_DSC("name_desc"),

    /** By price, lowest first. */
    PRICE_ASC("price_asc"),

    /** By price, highest first. */
    PRICE_DSC("price_desc"),

    /** By the position the back office gave each item. */
    POSITION("position"),

    /** By family, A to Z. */
    FAMILY_ASC("family_asc"),

    /** By family, Z to A. */
    FAMILY_DSC("family_desc"),

    /** No order given by the server; the queries fall back to name ascending. */
    UNDEFINED("");

    /** The text the server sends, and the cache stores, for this order. */
    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored or received order, ignoring case and surrounding blanks. A null, blank or
         * unknown value gives [UNDEFINED].
         */
        @JvmStatic
        fun fromValue(value: String?): SortingOrder {
            val wanted = value?.trim().orEmpty()
            if (wanted.isEmpty()) {
                return UNDEFINED
            }
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) } ?: UNDEFINED
        }
    }
}
