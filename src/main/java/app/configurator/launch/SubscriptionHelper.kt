package app.configurator.launch

import io.reactivex.rxjava3.disposables.Disposable

/**
 * `SubscriptionHelper` is a utility class for managing RxJava disposables.
 * It keeps track of multiple disposables in a map of keys to lists of disposables.
 * The class provides methods for adding subscriptions, disposing them, and replacing them.
 */
class SubscriptionHelper {
    /**
     * This map is also the lock for subscribe and add.
     */
    private val subscriptions: HashMap<Any?, MutableList<Disposable>> = HashMap()

    /**
     * Replaces the subscriptions associated with the given key.
     *
     * @param key The key of the subscriptions to replace.
     * @param subscription A supplier of the new subscription to associate with the key.
     */
    fun subscribe(key: Any?, subscription: () -> Disposable) {
        // The lock order is the map first and then the key's list. Other locking code must keep
        // this order.
        synchronized(subscriptions) {
            val disposables: MutableList<Disposable> =
                subscriptions.getOrPut(key) { ArrayList() }
            // Old disposables are disposed before the supplier runs, so the old and new
            // subscriptions for a key never overlap. The supplier runs while both locks are held.
            synchronized(disposables) {
                // Dispose and clear old subscriptions
                for (d in disposables) {
                    if (!d.isDisposed()) {
                        d.dispose()
                    }
                }
                disposables.clear()
                // Add new subscription
                disposables.add(subscription())
            }
        }
    }

    /**
     * Adds a disposable to the list of disposables associated with the given key.
     *
     * @param key The key to associate the disposable with.
     * @param subscription A supplier of the disposable to add.
     */
    fun add(key: Any, subscription: () -> Disposable) {
        // Existing disposables for the key are kept, unlike in subscribe.
        synchronized(subscriptions) {
            val disposables: MutableList<Disposable> =
                subscriptions.getOrPut(key) { ArrayList() }
            disposables.add(subscription())
        }
    }

    /**
     * Disposes all disposables associated with the given key.
     *
     * @param key The key of the disposables to dispose.
     */
    fun disposeSubscriptions(key: Any) {
        // A key that is not registered does nothing. Afterwards the key is gone, so the next add
        // starts a new list.
        synchronized(subscriptions) {
            if (subscriptions.containsKey(key)) {
                for (d in subscriptions.get(key)!!) {
                    if (!d.isDisposed()) {
                        d.dispose()
                    }
                }
                subscriptions.remove(key)
            }
        }
    }

    /**
     * Every entry is disposed and the map is emptied. The helper can still be used afterwards.
     */
    fun unsubscribeAll() {
        synchronized(subscriptions) {
            for (disposables in subscriptions.values) {
                for (d in disposables) {
                    if (!d.isDisposed()) {
                        d.dispose()
                    }
                }
            }
            subscriptions.clear()
        }
    }
}
