package app.configurator.launch

import io.reactivex.rxjava3.functions.Consumer

/**
 * What [FurnitureLoadSuccessConsumer] shows the next product with: the [context] its loading is
 * kept in and the [callback] told of its failure.
 */
class FurnitureLoadSuccessParent(val context: SubscriptionHelper, val callback: Consumer<Throwable>)
