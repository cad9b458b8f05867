/*
 * Consumer that casts each value to CatalogItem, throwing ClassCastException otherwise, and then
 * hands it to the owner's success on the UI thread.
 */
package app.chooser.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.functions.Consumer

internal class CatalogItemRunner<T : Any>(private val owner: ArRecorderPresenter) : Consumer<T> {

    override fun accept(o: T) {
        val item = o as CatalogItem
        owner.outer.baseActivity.runOnUiThread {
            owner.success(item)
        }
    }
}
