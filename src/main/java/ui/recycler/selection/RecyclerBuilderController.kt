package ui.recycler.selection

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.util.recycler.AbstractAdapter

/**
 * Shows an [adapter] in a [recycler] laid out as a list (or a grid of [columns]) of the given
 * [orientation], from [start] to [stop]. After each change of the adapter's data it shows the [emptyView] when there is no
 * data item, and tells the [dataListener].
 */
class RecyclerBuilderController private constructor(
    private val recycler: RecyclerView,
    private val adapter: SelectableAdapter<*>,
    private val orientation: Int,
) {

    /** The view shown while the adapter holds no data item; none when null. */
    var emptyView: View? = null

    /** Told after each change of the adapter's data; none when null. */
    var dataListener: SelectableAdapter.CatalogAccessViewContent? = null

    private val dataChangeListener: () -> Unit = { onDataChanged() }

    private var columnCount = 1
    private var itemsMargin = 0
    private var adapterDataListener: AbstractAdapter.AdapterDataListener? = null

    /** Lays the items out in [count] columns (a grid when more than one). */
    fun columns(count: Int) {
        columnCount = count
    }

    /** Leaves [margin] pixels around the items. */
    fun itemsMargin(margin: Int) {
        itemsMargin = margin
    }

    /** Tells [listener] after each change of the adapter's data. */
    fun dataListener(listener: AbstractAdapter.AdapterDataListener) {
        adapterDataListener = listener
    }

    /** Lays the recycler out, gives it the adapter and follows the adapter's data. */
    fun start() {
        recycler.layoutManager = if (columnCount > 1) {
            GridLayoutManager(recycler.context, columnCount, orientation, false)
        } else {
            LinearLayoutManager(recycler.context, orientation, false)
        }
        recycler.setPadding(itemsMargin, itemsMargin, itemsMargin, itemsMargin)
        recycler.adapter = adapter
        adapter.addDataListener(dataChangeListener)
    }

    /** Stops following the adapter's data and takes the adapter off the recycler. */
    fun stop() {
        adapter.removeDataListener(dataChangeListener)
        recycler.adapter = null
    }

    private fun onDataChanged() {
        emptyView?.visibility = if (adapter.dataCount() == 0) View.VISIBLE else View.GONE
        dataListener?.hideLoading()
        adapterDataListener?.onDataReady()
    }

    companion object {
        /**
         * A controller showing [adapter] in [recycler] as a list of [orientation]
         * ([LinearLayoutManager.VERTICAL] or [LinearLayoutManager.HORIZONTAL]); [start] it.
         */
        @JvmStatic
        fun create(recycler: RecyclerView, adapter: SelectableAdapter<*>, orientation: Int): RecyclerBuilderController =
            RecyclerBuilderController(recycler, adapter, orientation)

        /**
         * Has [scroll] bring back the item at [position] of [adapter] while [fragment] has its
         * view; nothing when [position] is null or no longer in the adapter.
         */
        @JvmStatic
        fun restoreScrollPosition(fragment: Fragment, adapter: SelectableAdapter<*>, position: Int?, scroll: (Int) -> Unit) {
            if (fragment.view != null && position != null && position < adapter.itemCount) {
                scroll(position)
            }
        }

        /** Keeps, through [save], the position that [current] gives while [fragment] has its view. */
        @JvmStatic
        fun saveScrollPosition(fragment: Fragment, current: () -> Int?, save: (Int?) -> Unit) {
            if (fragment.view != null) {
                save(current())
            }
        }
    }
}
