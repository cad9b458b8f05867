/*
 * Resolves one of three part-chooser buttons on demand: the index fixed at construction picks a
 * view id, and each call asks the holder for that view and casts it to TalrerelImageButton.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton

/**
 * Finds one of the part chooser's buttons, selected by index.
 */
class ChooserButtonFinder
internal constructor(
    private val index: Int,
    private val holder: Chooser_Container.ViewHolder,
) : () -> TalrerelImageButton? {
    override fun invoke(): TalrerelImageButton? =
        when (index) {
            // A null lookup stays null through the nullable cast, but a found view of another
            // class throws ClassCastException; indices outside 0..2 throw NullPointerException.
            0 -> holder.findCachedViewById(R.id.fragment_part_chooser_close_button) as TalrerelImageButton?
            1 -> holder.findCachedViewById(R.id.fragment_part_chooser_search_button) as TalrerelImageButton?
            2 -> holder.findCachedViewById(R.id.fragment_part_chooser_tools_opener) as TalrerelImageButton?
            else -> throw NullPointerException()
        }
}
