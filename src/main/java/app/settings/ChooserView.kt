/*
 * Screen contract for a list of part-chooser items, with empty and loading states.
 */
package app.settings

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

interface ChooserView {
    fun showItems(items: List<PartChooserItem>)
    fun showEmptyState()
    fun showLoadingState()
    fun hideLoadingState()
    fun refresh()
}
