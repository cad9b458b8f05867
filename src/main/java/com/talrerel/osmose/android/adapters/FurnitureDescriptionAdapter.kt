package com.talrerel.osmose.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.datasheet.items.DatasheetItem
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import ui.recycler.selection.SelectableAdapter

/**
 * The sections of a furniture's datasheet, one row each (album, details, extra details, full
 * description, divider), with spacers of a given height. The [provider] fills each section's row.
 *
 * @param fragment the screen showing the datasheet, whose inflater makes the rows
 */
class FurnitureDescriptionAdapter(
    private val fragment: Fragment,
    private val provider: FurnitureDescAdapterProvider,
) : SelectableAdapter<IFlexible<*>>() {

    /** Fills the row of a datasheet section. */
    interface FurnitureDescAdapterProvider {
        /** Fills [holder], the row of the section [viewType]. */
        fun bindViewHolder(holder: FlexibleViewHolder, viewType: FurnitureDescViews)
    }

    /** The row item of the datasheet section [item]. */
    fun createItem(item: DatasheetItem): FurnitureDescViews = FurnitureDescViews(item)

    /** A datasheet section's row; equal to another row of the same section. */
    data class FurnitureDescViews(private val item: DatasheetItem) : IFlexible<FlexibleViewHolder> {
        /** What the section shows. */
        val tab: FurnitureDescTabs get() = item.tab
    }

    /** An empty row of [height] pixels, at the [bottom] of the list or else at its top. */
    inner class SpacerItem(val bottom: Boolean, val height: Int) : IFlexible<FlexibleViewHolder>

    /** The sections, shown between the top spacers and the bottom ones, whatever their order. */
    override var items: List<IFlexible<*>>
        get() = super.items
        set(value) {
            super.items = value.sortedBy { if (it !is SpacerItem) 0 else if (it.bottom) 1 else -1 }
        }

    override fun getItemViewType(position: Int): Int = when (val item = currentItems[position]) {
        is FurnitureDescViews -> item.tab.ordinal
        else -> SPACER_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(fragment.requireContext())
        if (viewType == SPACER_TYPE) {
            return SpacerView(View(parent.context))
        }
        return when (FurnitureDescTabs.values()[viewType]) {
            FurnitureDescTabs.ALBUM -> AlbumView(inflater.inflate(R.layout.item_description_album, parent, false))
            FurnitureDescTabs.DETAILS -> DetailsView(inflater.inflate(R.layout.item_description_details, parent, false))
            FurnitureDescTabs.DETAILS_MORE ->
                DetailsMoreInfoView(inflater.inflate(R.layout.item_description_details_more, parent, false))
            FurnitureDescTabs.FULL_DESC -> FullDescView(inflater.inflate(R.layout.item_description_full, parent, false))
            FurnitureDescTabs.DIVIDER -> DividerView(inflater.inflate(R.layout.item_description_divider, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentItems[position]) {
            is FurnitureDescViews -> provider.bindViewHolder(holder as FlexibleViewHolder, item)
            is SpacerItem -> holder.itemView.layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height)
        }
    }

    /** The row of the photo album: a strip of photos. */
    class AlbumView(view: View) : FlexibleViewHolder(view) {
        /** The strip of photos. */
        val photosRecycler: RecyclerView = view.findViewById(R.id.item_description_album_recycler)
    }

    /** The row of the main details: name, price and ecotax, and one or two rows of actions. */
    class DetailsView(view: View) : FlexibleViewHolder(view) {
        /** The furniture's name. */
        val nameText: TalrerelTextView = view.findViewById(R.id.item_description_details_name)
        /** The label before the price. */
        val priceLabel: TalrerelTextView = view.findViewById(R.id.item_description_details_price_label)
        /** The price. */
        val priceText: TalrerelTextView = view.findViewById(R.id.item_description_details_price)
        /** The ecotax included in the price. */
        val ecotaxText: TalrerelTextView = view.findViewById(R.id.item_description_details_ecotax)
        /** The first row of action buttons. */
        val actionsRow: LinearLayout = view.findViewById(R.id.item_description_details_actions)
        /** The second row of action buttons, for those the first cannot hold. */
        val actionsRow2: LinearLayout = view.findViewById(R.id.item_description_details_actions2)
    }

    /** The row of the extra details: two columns of cells, with a separator between them. */
    class DetailsMoreInfoView(view: View) : FlexibleViewHolder(view) {
        /** The left column. */
        val moreinfoContainer: ViewGroup = view.findViewById(R.id.item_description_more_left)
        /** The right column, shown on large screens. */
        val moreinfoContainer2: ViewGroup = view.findViewById(R.id.item_description_more_right)
        /** The separator between the columns. */
        val separator: View = view.findViewById(R.id.item_description_more_separator)
    }

    /** The row of the full description: the collection, its technical information, the text. */
    class FullDescView(view: View) : FlexibleViewHolder(view) {
        /** The collection's name, after its title in bold. */
        val collectionText: TalrerelTextView = view.findViewById(R.id.item_description_full_collection)
        /** The collection's technical information. */
        val technicalInfoText: TalrerelTextView = view.findViewById(R.id.item_description_full_technical)
        /** The furniture's description. */
        val descriptionText: TalrerelTextView = view.findViewById(R.id.item_description_full_text)
    }

    /** A divider row. */
    class DividerView(view: View) : FlexibleViewHolder(view)

    /** An empty row. */
    class SpacerView(view: View) : FlexibleViewHolder(view)

    private companion object {
        /** The view type of the spacers, after the sections' types. */
        val SPACER_TYPE = FurnitureDescTabs.values().size
    }
}
