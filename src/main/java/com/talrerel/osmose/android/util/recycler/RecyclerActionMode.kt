package com.talrerel.osmose.android.util.recycler

/** The selection of items [T] in an adapter's list ([Selection]), one or several as [mode] says. */
class RecyclerActionMode<T>(private val adapter: Selection<T>, private val mode: SelectionMode) {

    /** An adapter whose items may be selected. */
    interface Selection<T> {
        /** The items selected. */
        val selection: MutableSet<T>

        /** Shows the selection again. */
        fun onSelectionChanged()
    }

    /** How many items may be selected. */
    enum class SelectionMode { SINGLE_SELECTION, MULTIPLE_SELECTION }

    /** Selects no item. */
    fun clearSelection() {
        adapter.selection.clear()
        adapter.onSelectionChanged()
    }

    /** Selects [item] or not, as [selected] says; in single selection, it is then the only one. */
    fun setSelected(item: T, selected: Boolean) {
        if (selected) {
            if (mode == SelectionMode.SINGLE_SELECTION) adapter.selection.clear()
            adapter.selection.add(item)
        } else {
            adapter.selection.remove(item)
        }
        adapter.onSelectionChanged()
    }
}
