package app.chooser.tab

import text.HashUtils

/**
 * Represents a tab for the chooser.
 * It has a title and an icon.
 */
abstract class ChooserTab(val type: ChooserTabType) : Comparable<ChooserTab> {

    abstract fun compareToInternal(other: ChooserTab): Int

    abstract fun getIcon(): Int?

    abstract fun getTitle(): String?

    var displayIcon = false
    var displayText = true

    /** Whether the tab is shown as the one selected. */
    var selected = false

    /** Whether the tab can be tapped. */
    var enabled = true

    /**
     * Tabs of different types sort by baseOrder, so MAIN_MENU (0) comes before
     * CONFIGURABLE_TARGETS (1) and CONFIGURATION (2). Tabs of the same type defer to the subclass.
     */
    override fun compareTo(other: ChooserTab): Int {
        return if (type == other.type) {
            compareToInternal(other)
        } else {
            type.baseOrder
                    .compareTo(other.type.baseOrder)
        }
    }

    /**
     * Final so every tab checks type before equalsInternal runs.
     */
    final override fun equals(other: Any?): Boolean {
        if (other !is ChooserTab) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (!equalsInternal(other)) {
            return false
        }
        return true
    }

    abstract fun equalsInternal(other: ChooserTab?): Boolean
    /**
     * Final so hashing always combines the type with the subclass part, in step with equals.
     */
    final override fun hashCode(): Int {
        return HashUtils.hash(HashUtils.hash(0, this.type), this.hashCodeInternal())
    }
    abstract fun hashCodeInternal(): Int

    /**
     * What sort of item the chooser tab represents and how it should be
     * sorted relative to other items.
     *
     * @param baseOrder When comparing tabs of different types, tabs with a smaller `baseOrder` will show up before.
     */
    enum class ChooserTabType private constructor(val baseOrder: Int) {
        /**
         * Declaration order differs from baseOrder; sorting uses baseOrder only.
         */
        CONFIGURABLE_TARGETS(1),
        CONFIGURATION(2),
        MAIN_MENU(0)
    }
}
