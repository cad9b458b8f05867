package ui.recycler.selection

import android.util.Log
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a list of items of type [I]: the data items, between optional headers and
 * footers that scroll with them. A [RecyclerBuilderController] shows it in a list and tells its
 * listener each time the data changes.
 */
abstract class SelectableAdapter<I : Any> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every item shown, in order: the [scrollableHeaders], the data items, then the
     * [scrollableFooters].
     */
    val currentItems: MutableList<I> = ArrayList()

    /** The items shown before the data items, scrolling with them. */
    val scrollableHeaders: MutableList<I> = ArrayList()

    /** The items shown after the data items, scrolling with them. */
    val scrollableFooters: MutableList<I> = ArrayList()

    /** Writes the adapter's changes to the log. */
    val log: AdapterLog = AdapterLog(javaClass.simpleName)

    private val dataListeners = ArrayList<() -> Unit>()

    /**
     * The data items: the items shown, headers and footers aside. Setting them replaces the data
     * items, keeps the headers and footers, and shows the new list.
     */
    open var items: List<I>
        get() = currentItems.subList(scrollableHeaders.size, currentItems.size - scrollableFooters.size).toList()
        set(value) {
            log.d("Set ${value.size} items")
            currentItems.clear()
            currentItems.addAll(scrollableHeaders)
            currentItems.addAll(value)
            currentItems.addAll(scrollableFooters)
            notifyDataSetChanged()
            onDataChanged()
        }

    /** The number of items shown, headers and footers included. */
    override fun getItemCount(): Int = currentItems.size

    /** The number of data items: the items shown, headers and footers aside. */
    fun dataCount(): Int = currentItems.size - scrollableHeaders.size - scrollableFooters.size

    /** Removes the [itemCount] items shown from [positionStart] on. */
    fun removeRange(positionStart: Int, itemCount: Int) {
        log.d("Remove $itemCount items from $positionStart")
        currentItems.subList(positionStart, positionStart + itemCount).clear()
        selection.removeAll { it >= positionStart && it < positionStart + itemCount }
        for (i in selection.indices) if (selection[i] >= positionStart + itemCount) selection[i] -= itemCount
        notifyItemRangeRemoved(positionStart, itemCount)
        onDataChanged()
    }

    /** The positions of the selected items, in the order they were selected. */
    private val selection = ArrayList<Int>()

    /** How many items may be selected: 0 none, 1 single, 2 multiple. */
    private var choiceMode = 0

    /** The positions of the selected items. */
    fun selectedPositions(): List<Int> = ArrayList(selection)

    /** The number of selected items. */
    fun selectedCount(): Int = selection.size

    /** Whether the item at [position] is selected. */
    fun isSelected(position: Int): Boolean = position in selection

    /**
     * Sets how many items may be selected: 0 none, 1 single, 2 multiple. Going to none clears the
     * selection.
     */
    fun setChoiceMode(mode: Int) {
        choiceMode = mode
        if (mode == 0) {
            clearSelection()
        }
    }

    /**
     * Selects the item at [position] when it is not selected (in single choice mode, in place of
     * the one selected before), else deselects it, and redraws the rows that changed.
     */
    fun toggleSelection(position: Int) {
        if (!selection.remove(position)) {
            if (choiceMode == 1) {
                val previous = ArrayList(selection)
                selection.clear()
                previous.forEach(::notifyItemChanged)
            }
            selection.add(position)
        }
        notifyItemChanged(position)
    }

    /** Deselects every item and redraws their rows. */
    fun clearSelection() {
        val previous = ArrayList(selection)
        selection.clear()
        previous.forEach(::notifyItemChanged)
    }

    /** The position of [item] among the items shown, or -1 when it is not shown. */
    fun positionOf(item: I): Int = currentItems.indexOf(item)

    /** Calls [listener] after each change of the data. */
    internal fun addDataListener(listener: () -> Unit) {
        dataListeners.add(listener)
    }

    /** Stops calling [listener]. */
    internal fun removeDataListener(listener: () -> Unit) {
        dataListeners.remove(listener)
    }

    private fun onDataChanged() {
        for (listener in ArrayList(dataListeners)) {
            listener()
        }
    }

    /**
     * The content showing an adapter's list, told when the data arrives (the catalogue access
     * chooser of the splash screen).
     */
    interface CatalogAccessViewContent {
        /** The data arrived or changed: the content stops showing that it is loading. */
        fun hideLoading()
    }

    /** Writes an adapter's messages to the log under [tag]. */
    class AdapterLog(private val tag: String) {
        /** Writes [message] at debug level. */
        fun d(message: String) {
            Log.d(tag, message)
        }
    }
}
