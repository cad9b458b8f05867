package app.settings

import ui.views.support.ShortcutClickListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment

/**
 * Browse slides.
 */
interface HomeSlideView: ShortcutClickListener {
    /**
     * Show a grid of slides to browse.
     *
     * @param slideSelectionType The type of slide selection
     */
    fun showSlideSelection(slideSelectionType: HomeSlideGridFragment.HomeSlideSelectionType)

    /**
     * Clear the selection.
     */
    fun clearSelection()

    /**
     * Show the grid
     */
    fun showGrid()

    /**
     * Hide the grid
     */
    fun hideGrid()

}
