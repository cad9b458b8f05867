/*
 * Sets the index fixed at construction on the fragment's controller; throws NullPointerException
 * if controller is null.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.RalralixFragment

class SetSelectedIndexAction(
    private val owner: RalralixFragment,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        owner.controller!!.setSelectedIndex(index)
    }
}
