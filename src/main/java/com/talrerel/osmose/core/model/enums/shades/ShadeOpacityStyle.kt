package com.talrerel.osmose.core.model.enums.shades

/**
 * Whether the shades of a structure are opaque. The order of the constants matters: applying the
 * first one makes the shade not opaque, the second one makes it opaque, and the others leave it as the
 * user set it.
 */
enum class ShadeOpacityStyle(private val value: String) {
    /** Never opaque. */
    DEACTIVATED("deactivated"),

    /** Always opaque. */
    ACTIVATED("activated"),

    /** The user chooses. */
    ACTIVABLE("activable");

    /** The text the server sends, and the cache stores, for this style. */
    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored value, ignoring case and surrounding blanks. An unknown value throws
         * [IllegalArgumentException].
         */
        @JvmStatic
        fun fromValue(value: String): ShadeOpacityStyle {
            val wanted = value.trim()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown opacity style : $value")
        }
    }
}
