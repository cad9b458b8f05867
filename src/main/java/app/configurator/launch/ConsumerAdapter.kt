/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer.
 */
package app.configurator.launch

import io.reactivex.rxjava3.functions.Consumer

class ConsumerAdapter(val function: Function1<Any, Unit>) : Consumer<Any> {
    override fun accept(item: Any) = function.invoke(item)
}
