package app.configuration.chooser

import java.util.concurrent.CopyOnWriteArrayList

/** The product lists shown with the configurator, which a catalogue screenshot changes. */
class ProductLists {
    private val lists = CopyOnWriteArrayList<InvalidatableProductList>()

    /** Every list registered. */
    fun all(): List<InvalidatableProductList> = lists

    /** Registers [list] until [remove]. */
    fun add(list: InvalidatableProductList) {
        lists.addIfAbsent(list)
    }

    /** Forgets [list]. */
    fun remove(list: InvalidatableProductList) {
        lists.remove(list)
    }

    /** A list of products that shows the products' screenshots. */
    interface InvalidatableProductList {
        /** The products' screenshots changed: the list is to be shown again. */
        fun invalidate()

        /** Whether the screenshot being taken is a project's. */
        fun setProjectScreenshot(isProjectScreenshot: Boolean)
    }
}
