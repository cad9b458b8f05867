package com.talrerel.osmose.core.model.enums.furniture

/**
 * How the shades of a furniture can be configured, from the themes of its dressing.
 */
enum class ShadeConfig(
    /** Whether the user can change the shades. */
    @JvmField val isConfigurable: Boolean,
) {
    /** The shades cannot be changed. */
    NO_CONFIG(false),

    /** At most one theme, without a price of its own. */
    ZERO_OR_ONE_THEME(true),

    /** A single theme that has a price. */
    ONE_THEME_WITH_PRICE(true),

    /** Several themes to choose from. */
    MULTIPLE_THEME(true),
}
