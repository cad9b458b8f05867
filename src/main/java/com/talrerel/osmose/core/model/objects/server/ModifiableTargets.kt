package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import java.util.EnumMap

/**
 * The targets of a modifiable (structure or accessory), by kind and then by id, in the order
 * they were set.
 */
internal class ModifiableTargets {
    private val byType = EnumMap<ModifiableType, Map<Long, BaseTarget>>(ModifiableType::class.java)

    /** The targets of kind [type], by id; empty when none were set. */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseTarget> of(type: ModifiableType): Map<Long, T> =
        (byType[type] ?: emptyMap()) as Map<Long, T>

    /** Replaces the targets of kind [type]. */
    fun set(type: ModifiableType, targets: kotlin.collections.Collection<BaseTarget>) {
        byType[type] = targets.associateByTo(LinkedHashMap()) { it.id() }
    }
}
