package com.talrerel.osmose.android.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.chooser.controller.ChooserControllerImpl
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import ui.recycler.selection.SelectableAdapter

/**
 * The part chooser's search panel: its tags (each one, or the tags of a category, each picked by a
 * tap), separators and text field, in the layouts given by [itemLayouts] (tags, separators, text
 * field). A change sets the search and counts its results again. Shown in [fragment], for
 * [controller].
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

    /** A line: a search item, and the category whose choice it is, if any. */
    class SearchItem(val item: Any, val group: SearchItemMultiple? = null)

    /** The line of [item]. */
    fun createItem(item: Any): SearchItem = SearchItem(item)

    /** Shows [newItems], each category followed by its choices. */
    fun updateItems(newItems: List<SearchItem>) {
        items = newItems.flatMap { line ->
            val group = line.item as? SearchItemMultiple
            listOf(line) + (group?.subItems()?.map { SearchItem(it, group) } ?: emptyList())
        }
    }

    /** Lets the lines be tapped, or not. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun getItemViewType(position: Int): Int = when (currentItems[position].item) {
        is SearchItemSeparator -> 1
        is SearchItemString -> 2
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(itemLayouts[viewType], parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val line = currentItems[position]
        when (val item = line.item) {
            is SearchItemBasic -> (holder.itemView as TextView).apply {
                text = item.label()
                isActivated = item.isSelected
                isEnabled = enabled && fragment.isAdded
                setOnClickListener { toggle(item, line.group) }
            }
            is SearchItemMultiple -> (holder.itemView as TextView).apply {
                setOnClickListener(null)
                isActivated = false
                text = "${item.category}: " + item.subItems().filter { it.isSelected }.map { it.label() }
                    .ifEmpty { listOf(item.allChoicesLabel) }.joinToString(", ")
            }
            is SearchItemString -> {
                holder.itemView.findViewById<TextView>(R.id.item_search_string_label).text = item.label
                val field = holder.itemView.findViewById<EditText>(R.id.item_search_string_field)
                (field.tag as? TextWatcher)?.let { field.removeTextChangedListener(it) }
                field.setText(item.value)
                field.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) {
                        item.value = s.toString()
                        shadeSearch?.text = item.value
                        searchChanged()
                    }
                }.also { field.tag = it })
            }
        }
    }

    /** Picks [item] or leaves it, in its own group or in the category [group]. */
    private fun toggle(item: SearchItemBasic, group: SearchItemMultiple?) {
        item.isSelected = !item.isSelected
        if (group != null) {
            shadeSearch?.setSelectedTagIdsForGroup(group.position, group.selectedTagIds())
        } else {
            shadeSearch?.setSelectedTagIdsForGroup(item.position, setOfNotNull(item.tag?.id?.takeIf { item.isSelected }))
        }
        notifyDataSetChanged()
        searchChanged()
    }

    /** The search changed: its results are counted again, for the apply button. */
    private fun searchChanged() = (controller as ChooserControllerImpl).refreshSearchCount()
}
