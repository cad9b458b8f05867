package com.talrerel.osmose.core.model.objects.runtime.configuration

/**
 * How configurable targets are ordered.
 */
enum class TargetSorting {
    /** Locations before zones, self-replacement targets first, then the targets' own order. */
    CLASSIC,

    /** By place in the configuration, each shade target next to the accessory holding it. */
    GROUP_SHADES_WITH_ACCESSORIES,
}
