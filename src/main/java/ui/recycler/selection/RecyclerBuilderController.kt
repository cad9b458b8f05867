package ui.recycler.selection

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows an [adapter] in a [recycler] laid out as a list of the given [orientation], from [start]
 * to [stop]. After each change of the adapter's data it shows the [emptyView] when there is no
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

    /** Lays the recycler out as a list, gives it the adapter and follows the adapter's data. */
    fun start() {
        recycler.layoutManager = LinearLayoutManager(recycler.context, orientation, false)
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
    }

    companion object {
        /**
         * A controller showing [adapter] in [recycler] as a list of [orientation]
         * ([LinearLayoutManager.VERTICAL] or [LinearLayoutManager.HORIZONTAL]); [start] it.
         */
        @JvmStatic
        fun create(recycler: RecyclerView, adapter: SelectableAdapter<*>, orientation: Int): RecyclerBuilderController =
            RecyclerBuilderController(recycler, adapter, orientation)
    }
}
