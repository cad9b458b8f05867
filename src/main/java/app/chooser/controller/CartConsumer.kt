package app.chooser.controller

import app.database.cart.CartStorage
import io.reactivex.rxjava3.functions.Consumer

/** Hands the cart's items, each time they change, to the presenter of [loader]. */
internal class CartConsumer(private val loader: CartLoader) : Consumer<List<CartStorage.Item>> {
    override fun accept(items: List<CartStorage.Item>) {
        loader.presenter.showItems(items)
    }
}
