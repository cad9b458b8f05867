package app.configurator.launch

import io.reactivex.rxjava3.functions.Consumer

/**
 * What [PreviousFurnitureConsumer] shows the previous product with: the [context] its loading
 * is kept in and the [callback] told of its failure.
 */
class PreviousFurnitureParent(val context: SubscriptionHelper, val callback: Consumer<Throwable>)
