/*
 * Each invocation subscribes to the cart's item stream and delivers items on the Android main
 * thread to a CartConsumer built around this loader; errors go to ThrowableLogger.
 */
package app.chooser.controller

import com.talrerel.osmose.android.activities.fragments.CartFragment
import com.talrerel.osmose.core.data.DataManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/** Loads the items of the cart into [presenter], following the cart's changes. */
internal class CartLoader internal constructor(val presenter: CartFragment) :
    Function0<Disposable> {
    /**
     * Each call opens a new subscription, so the caller must keep the returned Disposable and
     * dispose it to stop following the cart.
     */
    override fun invoke(): Disposable {
        return DataManager.cart()
            .items()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CartConsumer(this), ThrowableLogger)
    }
}
