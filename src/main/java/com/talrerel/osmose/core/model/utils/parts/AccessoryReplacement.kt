package com.talrerel.osmose.core.model.utils.parts

import com.talrerel.osmose.core.model.interfaces.Modifiable

/**
 * A modifiable (structure or accessory) a parts computation describes or puts in a
 * configuration, with the one it replaces there.
 */
class AccessoryReplacement(
    /** The modifiable put, or described. */
    @JvmField val newModifiable: Modifiable,
    /** The modifiable it replaces at its place, or null. */
    @JvmField val oldModifiable: Modifiable?,
    /** Whether it was put because its location applies everywhere. */
    @JvmField val isAutoApplied: Boolean,
    /** Whether it was put as a default part of the loaded theme. */
    @JvmField val isDefault: Boolean,
) {
    override fun toString(): String = "AccessoryReplacement($oldModifiable -> $newModifiable)"
}
