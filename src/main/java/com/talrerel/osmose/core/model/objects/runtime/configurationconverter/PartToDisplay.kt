package com.talrerel.osmose.core.model.objects.runtime.configurationconverter

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance

/**
 * A part to put in a configuration: its kind, the instance it goes to, the modifiable it goes
 * on ([contact]), and how the part is named: by id, or by text (a reference, or a configuration
 * choice when [usesConfigChoice] is set).
 */
class PartToDisplay private constructor(
    /** Kind of the part. */
    @JvmField val type: ModifiableType,
    /** Where the part goes. */
    @JvmField val partInstance: PartInstance,
    /** The modifiable the part goes on, or null when unknown. */
    @JvmField val contact: Modifiable?,
    /** Id of the part, or null when it is named by text. */
    @JvmField val partId: Long?,
    /** Reference or configuration choice naming the part, or null. */
    @JvmField val partAsText: String?,
    /** Whether [partAsText] is a configuration choice rather than a reference. */
    @JvmField val usesConfigChoice: Boolean,
) {
    override fun toString(): String = "PartToDisplay($type ${partId ?: partAsText} at $partInstance)"

    companion object {
        /** The part of id [id] and kind [type], to put at [instance] on [contact]. */
        @JvmStatic
        fun fromId(type: ModifiableType, instance: PartInstance, contact: Modifiable?, id: Long): PartToDisplay =
            PartToDisplay(type, instance, contact, id, null, false)
    }
}
