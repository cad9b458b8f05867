package com.talrerel.osmose.android.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import ui.recycler.selection.SelectableAdapter

/**
 * The part chooser's search panel: one line per item found, in the layouts given by [itemLayouts]
 * (the first for every line). Shown in [fragment], for [controller].
 */
class ShadeSearchAdapter(
    private val fragment: Fragment,
    private val controller: ChooserController
) : SelectableAdapter<ShadeSearchAdapter.SearchItem>() {

    /** The layouts of the lines, set by the recycler's builder. */
    var itemLayouts: IntArray = IntArray(0)

    /** The search the panel edits. */
    var shadeSearch: ShadeSearch? = null

    /** Whether the lines can be tapped. */
    private var enabled = false

    /** The recycler showing the panel, set by the recycler's builder. */
    lateinit var recycler: RecyclerView

    /** A line: the item found. */
    class SearchItem(val item: PartChooserItem)

    /** The line of [item]. */
    fun createItem(item: Any): SearchItem = SearchItem(item as PartChooserItem)

    /** Shows [newItems]. */
    fun updateItems(newItems: List<SearchItem>) {
        items = newItems
    }

    /** Lets the lines be tapped, or not. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(itemLayouts[0], parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val line = currentItems[position]
        (holder.itemView as TextView).text = line.item.name() ?: ""
        holder.itemView.isEnabled = enabled && fragment.isAdded && controller.isSearchLoad
    }
}
