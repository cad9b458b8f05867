package app.configurator.launch

import io.reactivex.rxjava3.functions.Consumer

/**
 * What [FurnitureLoadFailureConsumer] shows the previous product with: the [context] its loading
 * is kept in and the [callback] told of its failure.
 */
class FurnitureLoadFailureParent(val context: SubscriptionHelper, val callback: Consumer<Throwable>)
