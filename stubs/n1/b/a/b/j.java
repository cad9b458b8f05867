/** Stand-in for RxJava's FlowableEmitter under its renamed name. */
package n1.b.a.b;

import io.reactivex.rxjava3.core.FlowableEmitter;

/** RxJava's {@link FlowableEmitter}, with isCancelled() under its renamed name i(). */
public interface j<T> extends FlowableEmitter<T> {

    /** Whether the subscriber cancelled, so nothing more should be emitted. */
    default boolean i() {
        return isCancelled();
    }
}
