package app.adapters

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.recap.BannerRecapItem

/**
 * Lists the parts of the configurator's top banner, each [itemWidth] pixels wide, for the screen
 * [fragment].
 */
class BannerRecapAdapter(
    private val fragment: Fragment,
    private val itemWidth: Int,
) : RecyclerView.Adapter<BannerRecapAdapter.ItemHolder>() {

    private val items = ArrayList<Any>()

    /** The handler of the main thread, where the items change. */
    val handler = Handler(Looper.getMainLooper())

    /** The list's item of [recapItem]. */
    fun createItem(recapItem: BannerRecapItem): Any = recapItem

    /** Shows [items] at once. */
    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /** Shows [items] in place of the items shown. */
    fun updateItems(items: List<Any>) = setItems(items)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = TextView(fragment.requireContext())
        view.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        (holder.itemView as TextView).text = (items[position] as BannerRecapItem).name
    }

    /** The view of one part. */
    class ItemHolder(view: TextView) : RecyclerView.ViewHolder(view)
}
