package com.talrerel.osmose.android.adapters.chooser

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chooser.tab.ChooserTab
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.objects.ChooserTabClickListener
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode

/**
 * The part chooser's tabs: one button per tab, showing its title, tapped through
 * [clickListener]; [dataListener] is told when the tabs are set.
 */
class ChooserTabAdapter(
    private val clickListener: ChooserTabClickListener,
    private val dataListener: AbstractAdapter.AdapterDataListener
) : RecyclerView.Adapter<ChooserTabAdapter.TabHolder>(), RecyclerActionMode.Selection<ChooserTabAdapter.ChooserTabItem> {

    private val items = ArrayList<ChooserTabItem>()

    /** Posts the changes of the tabs to the main thread. */
    val handler = Handler(Looper.getMainLooper())

    override val selection: MutableSet<ChooserTabItem> = LinkedHashSet()

    /** A tab of the list. */
    inner class ChooserTabItem(val tab: ChooserTab) {
        override fun equals(other: Any?): Boolean = other is ChooserTabItem && other.tab == tab

        override fun hashCode(): Int = tab.hashCode()
    }

    /** The button of a tab. */
    class TabHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Shows [newItems] as the tabs, then tells the data listener. */
    fun setItems(newItems: List<ChooserTabItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
        dataListener.onDataReady()
    }

    /** The tabs selected; [includeHeaders] has no effect, the list having no headers. */
    @Suppress("UNUSED_PARAMETER")
    fun getSelectedItems(includeHeaders: Boolean): List<ChooserTabItem> = selection.toList()

    /** The number of tabs. */
    fun dataCount(): Int = items.size

    override fun onSelectionChanged() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder =
        TabHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_part_chooser_tab, parent, false) as TextView)

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.tab.getTitle()
        holder.text.isSelected = item.tab.selected || item in selection
        holder.text.isEnabled = item.tab.enabled
        holder.text.setOnClickListener { clickListener.onChooserTabClicked(item.tab) }
    }

    override fun getItemCount(): Int = items.size
}
