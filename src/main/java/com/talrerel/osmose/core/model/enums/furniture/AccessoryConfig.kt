package com.talrerel.osmose.core.model.enums.furniture

/**
 * How the accessories of a furniture can be configured.
 */
enum class AccessoryConfig(
    /** Whether the user can change the accessories. */
    @JvmField val isConfigurable: Boolean,
    /** Whether the accessories follow the assembly-theme system rather than the old one. */
    @JvmField val useNewSystem: Boolean,
) {
    /** The accessories cannot be changed. */
    NO_CONFIG(false, false),

    /** Configurable through the old accessory system, without assembly themes. */
    OLD_SYSTEM(true, false),

    /** At most one assembly theme, without a price of its own. */
    ZERO_OR_ONE_THEME(true, true),

    /** A single assembly theme that has a price. */
    ONE_THEME_WITH_PRICE(true, true),

    /** Several assembly themes to choose from. */
    MULTIPLE_THEME(true, true);

    /** Whether the accessories are configurable through the old system. */
    val isConfigurableWithOldSystem: Boolean
        get() = isConfigurable && !useNewSystem
}
