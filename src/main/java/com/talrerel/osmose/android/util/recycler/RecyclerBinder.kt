package com.talrerel.osmose.android.util.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Shows [adapter]'s items in [recycler], once started. */
class RecyclerBinder private constructor(
    private val recycler: RecyclerView,
    private val adapter: RecyclerView.Adapter<*>
) {
    /** Told when the adapter's items are set. */
    var listener: AbstractAdapter.AdapterDataListener? = null
        private set

    /** Tells [listener] when the adapter's items are set. */
    fun setListener(listener: AbstractAdapter.AdapterDataListener) {
        this.listener = listener
    }

    /** Shows the adapter in the recycler. */
    fun start() {
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = adapter
    }

    companion object {
        /** A binder of [adapter] to [recycler]; [layout] is the adapter's item layout index. */
        @Suppress("UNUSED_PARAMETER")
        fun bind(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>, layout: Int): RecyclerBinder =
            RecyclerBinder(recycler, adapter)
    }
}
