package app.catalogaccess.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalogaccess.CatalogAccess
import com.talrerel.osmose.android.burov.R
import ui.recycler.selection.SelectableAdapter

/**
 * The list of the catalogue accesses the user may pick: one row per access, showing its name.
 * Tapping a row tells the [catalogAccessListeners].
 *
 * @param context the screen whose layout inflater makes the rows
 */
class CatalogAccessAdapter(private val context: Context) : SelectableAdapter<CatalogAccessAdapter.Item>() {

    /** Told of the access whose row the user taps. */
    val catalogAccessListeners: MutableList<(CatalogAccess) -> Unit> = ArrayList()

    /** The list item of [catalogAccess]. */
    fun toItem(catalogAccess: CatalogAccess): Item = Item(catalogAccess)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_catalog_access, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val catalogAccess = currentItems[position].catalogAccess
        val row = holder.itemView as TextView
        row.text = catalogAccess.name
        row.setOnClickListener {
            for (listener in ArrayList(catalogAccessListeners)) {
                listener(catalogAccess)
            }
        }
    }

    /** The list item of one catalogue access. */
    class Item(
        /** The access the row shows. */
        val catalogAccess: CatalogAccess,
    )

    /** Holds the row of one access: a text view showing its name. */
    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)
}
