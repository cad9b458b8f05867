package com.talrerel.osmose.android.util.recycler

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.adapters.ShadeSearchAdapter
import ui.recycler.selection.RecyclerBuilderController

/** Builds the showing of the part chooser's search [adapter] in [recycler]. */
class RecyclerBuilder private constructor(
    private val recycler: RecyclerView,
    private val adapter: ShadeSearchAdapter,
    orientation: Int
) {
    /** What shows the adapter in the recycler, once started. */
    val controller: RecyclerBuilderController = RecyclerBuilderController.create(recycler, adapter, orientation)

    init {
        adapter.recycler = recycler
    }

    /** The layouts of the adapter's lines. */
    fun layouts(vararg layouts: Int) {
        adapter.itemLayouts = layouts
    }

    /** Lays the lines out in [count] columns. */
    fun columns(count: Int) = controller.columns(count)

    companion object {
        /** A builder showing [adapter] in [recycler] as a list of [orientation]. */
        fun create(recycler: RecyclerView, adapter: ShadeSearchAdapter, orientation: Int): RecyclerBuilder =
            RecyclerBuilder(recycler, adapter, orientation)
    }
}
