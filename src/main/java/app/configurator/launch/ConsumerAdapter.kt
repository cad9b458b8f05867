package app.configurator.launch

import n1.b.a.e.f

class ConsumerAdapter(val function: Function1<Any, Unit>) : f<Any> {
    /**
     * Passes each item unchanged to the wrapped function.
     */
    override fun accept(item: Any) = function.invoke(item)
}
