package com.talrerel.osmose.core.model.enums.catalog

/**
 * Units a catalogue shows its dimensions and weights in.
 */
enum class MeasurementSystem(private val value: String) {
    /** Centimetres and kilograms. */
    METRIC("metric"),

    /** Inches and pounds. */
    IMPERIAL("imperial");

    /** The text the server sends, and the cache stores, for this system. */
    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored value, ignoring case and surrounding blanks. A null, blank or unknown
         * value gives [METRIC].
         */
        @JvmStatic
        fun fromValue(value: String?): MeasurementSystem {
            val wanted = value?.trim().orEmpty()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) } ?: METRIC
        }
    }
}
