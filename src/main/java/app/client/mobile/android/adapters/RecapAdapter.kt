package app.client.mobile.android.adapters

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.talrerel.osmose.android.burov.R
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.client.mobile.android.interfaces.objects.RecapItemListener
import app.settings.LoadingView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import ui.recycler.selection.SelectableAdapter

/**
 * Lists the lines of a configuration of [furniture] in the recap: the furniture (under its
 * [category]'s name), then each accessory and shade, each with its name and price. A tap on the
 * furniture's line asks the [listener] for the product's datasheet.
 *
 * @param loadingView the view showing the list, told when it is to show its content again.
 */
class RecapAdapter(
    private val listener: RecapItemListener,
    private val loadingView: LoadingView,
    private val furniture: Furniture,
    private val category: Category?,
) : SelectableAdapter<ConfigurationViewItem>() {

    /** The handler of the main thread, where the rows change. */
    val handler = Handler(Looper.getMainLooper())

    /** The position of the row last selected, or null. */
    var selectedPosition: Int? = null
        private set

    /** The row of [item]. */
    fun createItem(item: ConfigurationViewItem): ConfigurationViewItem = item

    /** Selects the row at [position]. */
    fun select(position: Int) {
        selectedPosition = position
        if (!isSelected(position)) toggleSelection(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val holder = Holder(row, TextView(parent.context), TextView(parent.context))
        // The recap shows on a dark background.
        val textColor = parent.context.getColor(R.color.grey_0)
        holder.name.setTextColor(textColor)
        holder.price.setTextColor(textColor)
        row.addView(holder.name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(holder.price)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = currentItems[position]
        (holder as Holder).apply {
            when (item) {
                is ConfigurationViewFurniture -> {
                    name.text = listOfNotNull(category?.name(), item.name()).joinToString(" – ")
                    itemView.setOnClickListener { listener.onDatasheetClicked(item.configuration) }
                }
                is ConfigurationViewPart -> {
                    name.text = item.part.name()
                    itemView.setOnClickListener(null)
                }
                else -> {
                    name.text = ""
                    itemView.setOnClickListener(null)
                }
            }
            price.text = item.price(ConfigurationViewItem.Usage.TEXT)
        }
    }

    private class Holder(row: LinearLayout, val name: TextView, val price: TextView) : RecyclerView.ViewHolder(row)
}
