package com.talrerel.osmose.core.model.enums.fields

/**
 * Type of the value a product sheet field holds.
 */
enum class FieldType(private val value: String) {
    /** Free text. */
    TEXT("text"),

    /** A number, shown with the field's units. */
    NUMBER("number");

    /** The text the server sends, and the cache stores, for this type. */
    fun serverValue(): String = value

    /** Whether the value is a number. */
    val isNumeric: Boolean
        get() = this == NUMBER

    companion object {
        /**
         * Parses a stored server value, ignoring case. An unknown value throws
         * [IllegalArgumentException].
         */
        @JvmStatic
        fun fromValue(value: String): FieldType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown field type : $value")

        /**
         * Parses a received value, ignoring case and surrounding blanks. An unknown or blank value
         * throws [IllegalArgumentException].
         */
        @JvmStatic
        fun safeFromValue(value: String): FieldType {
            val wanted = value.trim()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown field type : $value")
        }
    }
}
