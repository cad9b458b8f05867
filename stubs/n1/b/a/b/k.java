/** Stand-in for RxJava's FlowableOnSubscribe under its renamed name, whose method is named a(emitter). */
package n1.b.a.b;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

/** RxJava's {@link FlowableOnSubscribe}: implement {@link #a}; Flowable.create calls it for each subscriber. */
public interface k<T> extends FlowableOnSubscribe<T> {

    /** Emits the items to {@code emitter}. */
    void a(j<T> emitter) throws Throwable;

    /** RxJava's entry point: hands RxJava's emitter on to {@link #a} as an {@link n1.b.a.f.f.b.f.a}. */
    @Override
    default void subscribe(FlowableEmitter<T> emitter) throws Throwable {
        a(new n1.b.a.f.f.b.f.a<>(emitter));
    }
}
