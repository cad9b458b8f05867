/*
 * Looks up one of two part-chooser switches by an index fixed at construction, returning it as a
 * nullable SwitchCompat on each call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.burov.R

/**
 * Finds one of the part chooser's [SwitchCompat], selected by index.
 */
class ChooserSwitchFinder
internal constructor(
    private val index: Int,
    private val holder: Chooser_Container.ViewHolder,
) : () -> SwitchCompat? {
    override fun invoke(): SwitchCompat? =
        when (index) {
            // Other indices throw NullPointerException; a found view that is not a SwitchCompat
            // throws ClassCastException.
            0 -> holder.findCachedViewById(R.id.fragment_part_chooser_apply_everywhere_toggle) as SwitchCompat?
            1 -> holder.findCachedViewById(R.id.fragment_part_chooser_opacity) as SwitchCompat?
            else -> throw NullPointerException()
        }
}
