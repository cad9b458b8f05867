/*
 * Looks up one of six part-chooser views by an index fixed at construction, returning the plain
 * View on each call without any cast.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.view.View
import com.talrerel.osmose.android.burov.R

/**
 * Finds one of the part chooser's views, selected by index.
 */
class ChooserViewFinder
internal constructor(
    private val index: Int,
    private val holder: Chooser_Container.ViewHolder,
) : () -> View? {
    override fun invoke(): View? =
        when (index) {
            // Indices 0 to 5 map to back, background, external close, close text and the minus and
            // plus rotate icons; any other index throws NullPointerException.
            0 -> holder.findCachedViewById(R.id.fragment_part_chooser_back)
            1 -> holder.findCachedViewById(R.id.fragment_part_chooser_background)
            2 -> holder.findCachedViewById(R.id.fragment_part_chooser_external_close)
            3 -> holder.findCachedViewById(R.id.fragment_part_chooser_close_text)
            4 -> holder.findCachedViewById(R.id.fragment_part_chooser_rotate_icon_minus)
            5 -> holder.findCachedViewById(R.id.fragment_part_chooser_rotate_icon_plus)
            else -> throw NullPointerException()
        }
}
