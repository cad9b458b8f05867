package com.talrerel.osmose.core.model.enums.fields

/**
 * How the furniture search uses a product sheet field.
 */
enum class FieldSearchType(private val value: String) {
    /** The field is not searchable. */
    NONE("none"),

    /** Searched by text. */
    TEXT("text"),

    /** Searched by a range of numbers. */
    RANGE("range");

    /** The text the server sends, and the cache stores, for this search type. */
    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored server value, ignoring case. An unknown value throws
         * [IllegalArgumentException].
         */
        @JvmStatic
        fun fromValue(value: String): FieldSearchType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown field search type : $value")

        /**
         * Parses a received value, ignoring case and surrounding blanks. An unknown or blank value
         * throws [IllegalArgumentException].
         */
        @JvmStatic
        fun safeFromValue(value: String): FieldSearchType {
            val wanted = value.trim()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown field search type : $value")
        }
    }
}
