package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.chooser.controller.CartLoader
import app.database.cart.CartStorage
import app.datalayer.cache.DataLayers
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The cart: one row per item stored in the cart, its furniture's name and its quantity, following
 * the changes of the cart while the view exists.
 */
class CartFragment : BaseFragment<CartFragment.CartViews>() {

    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        bindViews(view, savedInstanceState)
        subscription = CartLoader(this)()
        return view
    }

    /** Shows [items], one row each: its furniture's name and its quantity. */
    internal fun showItems(items: List<CartStorage.Item>) {
        val rows = items.map { item ->
            val name = item.furnitureId?.let { DataLayers.furnitures().findFurniture(it)?.name() }.orEmpty()
            requireContext().getString(R.string.cart_item, name, item.quantity)
        }
        content { show(rows) }
    }

    override fun onDestroyView() {
        subscription?.dispose()
        subscription = null
        super.onDestroyView()
    }

    override fun createViewInternal(containerView: View): CartViews = CartViews(containerView)

    /** The views of the cart: the list of its items, and the text shown when it is empty. */
    class CartViews(root: View) : FragmentViewContent(root) {
        /** The rows of the items. */
        val list = findView(R.id.cart_list) as ListView

        init {
            list.emptyView = findView(R.id.cart_empty)
        }

        /** Shows [rows], one per item. */
        fun show(rows: List<String>) {
            list.adapter = ArrayAdapter(root.context, android.R.layout.simple_list_item_1, rows)
        }
    }

    companion object {
        /** A new cart fragment. */
        fun newInstance(): CartFragment = CartFragment()
    }
}
