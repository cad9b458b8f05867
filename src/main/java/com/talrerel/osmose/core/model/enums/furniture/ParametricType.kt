package com.talrerel.osmose.core.model.enums.furniture

/**
 * The kind of a parametric furniture, whose dimensions the user chooses; stored by its [value].
 */
enum class ParametricType(
    /** The text stored for this type. */
    @JvmField val value: String,
) {
    /** An Optimum Classic furniture: width, height, depth and volume. */
    OPTIMUM_CLASSIC("optimum_classic"),

    /** An Optimum Optissime furniture: width, height, depth, volume and order. */
    OPTIMUM_OPTISSIME("optimum_optissime"),
    ;

    companion object {
        /**
         * The type stored as [value], or null when no type has it.
         */
        @JvmStatic
        fun safeFromValue(value: String?): ParametricType? = entries.firstOrNull { it.value == value }
    }
}
