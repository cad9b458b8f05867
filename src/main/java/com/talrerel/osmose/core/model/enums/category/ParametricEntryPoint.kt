package com.talrerel.osmose.core.model.enums.category

/**
 * Whether a category opens the parametric configurator, and which one.
 */
enum class ParametricEntryPoint(private val value: String) {
    /** A plain category. */
    NONE(""),

    /** Opens the "optimum classic" parametric configurator. */
    OPTIMUM_CLASSIC("optimum_classic"),

    /** Opens the "optimum optissime" parametric configurator. */
    OPTIMUM_OPTISSIME("optimum_optissime");

    /** The text the server sends, and the cache stores, for this entry point. */
    fun serverValue(): String = value

    companion object {
        /**
         * Parses a stored value, ignoring case and surrounding blanks. A null, blank or unknown
         * value gives [NONE].
         */
        @JvmStatic
        fun fromValue(value: String?): ParametricEntryPoint {
            val wanted = value?.trim().orEmpty()
            return values().firstOrNull { it.value.equals(wanted, ignoreCase = true) } ?: NONE
        }
    }
}
