package app.configurator.launch

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/** Transformers of flowables of lists. */
object ListTransformers {
    /**
     * A customized flowable that flat lists as separate element given to the subscriber.
     *
     * @param <DOWN> Downstream subscriber type.
     */
    class OptimizedListTransformer<DOWN : Any> : FlowableTransformer<List<DOWN>, DOWN> {
        /**
         * Flows an element from the list.
         *
         * @param <T> Mono type object element.
         */
        private class ListFlattener<T : Any> : Function<List<T>, Publisher<T>> {
            /**
             * Converts a list of [T] to a flow of elements [T].
             *
             * @param list The incoming list to flow.
             * @return Returns a flow of [T] elements.
             */
            override fun apply(list: List<T>): Publisher<T> {
                // Publish a series of single elements published one at a time.
                return Flowable.create(
                    ListEmitter(list as MutableList<T>),
                    BackpressureStrategy.BUFFER
                )
            }
        }

        /**
         * Each list is cast to MutableList and emptied by ListEmitter as its elements flow. The
         * elements of one list are emitted in order.
         */
        override fun apply(upstream: Flowable<List<DOWN>>): Publisher<DOWN> {
            return upstream.flatMap(
                ListFlattener(),
                false,
                Flowable.bufferSize(),
                Flowable.bufferSize()
            )
        }
    }
}
