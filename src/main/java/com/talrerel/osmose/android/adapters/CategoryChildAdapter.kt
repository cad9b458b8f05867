package com.talrerel.osmose.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.activities.ActivityHost
import app.core.common.PhotoStyle
import app.datalayer.cache.StructureCache
import app.item.factory.DataLayer
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import ui.recycler.selection.SelectableAdapter
import ui.recycler.selection.SelectableItem
import java.text.NumberFormat
import java.util.Currency

/**
 * The grid of what a category lists: one tile per piece of furniture (its photo, name and price
 * in the [catalog]'s currency) or server capture (its name). A tap on a tile tells the [listener].
 *
 * @param host the screen, whose image loader loads the photos
 * @param scope the name of what is listed, written to the log with each new list
 * @param isForVisualization whether the list is shown beside the configurator: the furniture tiles
 * then offer their "display in 3D" button
 */
class CategoryChildAdapter(
    private val listener: CategoryChildListListener,
    private val host: ActivityHost,
    private val catalog: Catalog?,
    private val scope: String,
    private val isForVisualization: Boolean,
) : SelectableAdapter<CategoryChildAdapter.CategoryChildItem>() {

    /** Told once the children given by [setChildren] are shown. */
    val dataListeners: MutableList<AbstractAdapter.AdapterDataListener> = ArrayList()

    /** Whether, while an item is selected, the other items are shown faded. */
    var alphaSelection = false

    /** Whether the tiles show the photo alone, without name and price. */
    var schematicView = false

    /** Whether the grid lays the tiles in a single column. */
    var singleColumn = false

    private val photoOptions = AppHelpers.photoOptions(PhotoStyle.CENTER_CROP).error(R.drawable.placeholder_photo_error)

    /** Shows [children], in order, in place of the items shown, and tells the [dataListeners]. */
    fun setChildren(children: List<CategoryChild>) {
        log.d("$scope: ${children.size} children")
        items = children.map(::CategoryChildItem)
        ArrayList(dataListeners).forEach { it.onDataReady() }
    }

    /** Whether no item is shown. */
    fun isEmpty(): Boolean = dataCount() == 0

    /** The item showing [furniture] (the same id), or null when none does. */
    fun itemFor(furniture: Furniture): CategoryChildItem? =
        currentItems.firstOrNull { (it.child as? Furniture)?.id() == furniture.id() }

    /** Draws the tiles again, so that they show which furniture is bookmarked. */
    fun refreshBookmarks() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_child, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = currentItems[position]
        val tile = holder as TileHolder
        val child = item.child
        tile.itemView.alpha = if (alphaSelection && selectedCount() > 0 && !isSelected(position)) FADED_ALPHA else 1f
        tile.itemView.isActivated = isSelected(position)
        tile.name.visibility = if (schematicView) View.GONE else View.VISIBLE
        tile.price.visibility = if (schematicView) View.GONE else View.VISIBLE
        when (child) {
            is Furniture -> {
                tile.name.text = child.name()
                tile.price.text = priceOf(child).orEmpty()
                val photo = child.photo()
                if (photo != null) {
                    Glide.with(host as FragmentActivity).load(photo.asDocument()).apply(photoOptions).into(tile.photo)
                } else {
                    tile.photo.setImageResource(R.drawable.placeholder_photo_error)
                }
                tile.itemView.setOnClickListener { listener.onFurnitureClicked(item, child, position) }
                tile.itemView.setOnLongClickListener {
                    listener.onFurnitureLongClicked(item, child, position)
                    true
                }
                tile.visualize.visibility = if (isForVisualization) View.VISIBLE else View.GONE
                tile.visualize.setOnClickListener { listener.onFurnitureVisualizeClicked(item, child, position) }
            }
            is ServerCapture -> {
                tile.name.text = child.name()
                tile.price.text = ""
                tile.photo.setImageResource(R.drawable.placeholder_photo_error)
                tile.itemView.setOnClickListener { listener.onServerCaptureVisualizeClicked(item, child) }
                tile.itemView.setOnLongClickListener(null)
                tile.visualize.visibility = View.GONE
            }
        }
    }

    /**
     * The price of [furniture]'s structure with the catalog's price coefficient, in the catalog's
     * currency; null when the catalog or the structure is unknown.
     */
    private fun priceOf(furniture: Furniture): String? {
        val catalog = catalog ?: return null
        val structureId = furniture.structureId ?: return null
        val structure = (DataLayer.AppContext.of(DataLayer.DataLayerType.STRUCTURES) as StructureCache).findStructure(structureId)
            ?: return null
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(catalog.currency())
        return format.format(structure.price() * catalog.defaultPriceCoefficient())
    }

    /** One tile: a piece of furniture or a server capture that the category lists. */
    class CategoryChildItem(
        /** What the tile shows. */
        val child: CategoryChild,
    ) : SelectableItem<CategoryChild, RecyclerView.ViewHolder>

    /** Told of the taps on the tiles. */
    interface CategoryChildListListener {
        /** The bookmark button of [furniture]'s tile was tapped. */
        fun onFurnitureBookmarkClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        /** The tile of [furniture] was tapped; true when the tap was taken as a selection. */
        fun onFurnitureClicked(item: CategoryChildItem, furniture: Furniture, position: Int): Boolean

        /** The tile of [furniture] was pressed long. */
        fun onFurnitureLongClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        /** The "display in 3D" button of [furniture]'s tile was tapped. */
        fun onFurnitureVisualizeClicked(item: CategoryChildItem, furniture: Furniture, position: Int)

        /** The web button of [furniture]'s tile was tapped. */
        fun onFurnitureWebClicked(item: CategoryChildItem, furniture: Furniture)

        /** The tile of [serverCapture] was tapped. */
        fun onServerCaptureVisualizeClicked(item: CategoryChildItem, serverCapture: ServerCapture)

        /** A link of the category's text was tapped. */
        fun onCategoryUrlClicked(urlToOpen: String)
    }

    /** Holds a tile's views. */
    private class TileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.item_category_child_photo)
        val name: TextView = view.findViewById(R.id.item_category_child_name)
        val price: TextView = view.findViewById(R.id.item_category_child_price)
        val visualize: View = view.findViewById(R.id.item_category_child_visualize)
    }

    private companion object {
        const val FADED_ALPHA = 0.4f
    }
}
