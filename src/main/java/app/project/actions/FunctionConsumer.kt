/*
 * Adapts a Kotlin function to an RxJava Consumer by calling it with each value.
 */
package app.project.actions

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer<T : Any>(val function: (T) -> Unit) : Consumer<T> {

    override fun accept(value: T) {
        function(value)
    }
}
