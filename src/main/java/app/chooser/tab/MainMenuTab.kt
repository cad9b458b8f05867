package app.chooser.tab

import app.chooser.tab.ChooserTab.ChooserTabType
import com.talrerel.osmose.android.burov.R
import text.HashUtils

/**
 * Tab that leads to the main menu; it is sorted before all other tabs.
 * 1. What is the title of this tab ?
 * 2. What is the icon of this tab ?
 */
class MainMenuTab(autoSelectMainMenuTab: Boolean) : ChooserTab(ChooserTabType.MAIN_MENU) {

    /**
     * The flag only picks the icon; it plays no part in equality, hashing or ordering.
     */
    private val icon: Int = if (autoSelectMainMenuTab) {
        R.drawable.ic_config_shades
    } else {
        R.drawable.ic_config_accessories
    }

    private var title: String? = null

    override fun getIcon(): Int {
        return icon
    }

    override fun getTitle(): String? {
        return title
    }

    /**
     * Every MainMenuTab equals every other, so the hash depends on the type alone.
     */
    override fun hashCodeInternal(): Int {
        return HashUtils.hash(0, type)
    }

    /**
     * Any two main menu tabs compare as 0, matching equalsInternal.
     */
    override fun compareToInternal(other: ChooserTab): Int {
        return if (other !is MainMenuTab) {
            type.baseOrder.compareTo(other.type.baseOrder)
        } else 0

    }

    override fun equalsInternal(other: ChooserTab?): Boolean {
        return other is MainMenuTab
    }

    override fun toString(): String {
        return "Main menu"
    }


}
