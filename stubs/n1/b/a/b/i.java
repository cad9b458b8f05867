/** Stand-in for RxJava's Flowable under its renamed name: a Flowable that hands on to RxJava's operators. */
package n1.b.a.b;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/** RxJava's {@link Flowable}, with the renamed methods the app calls. */
public final class i<T> extends Flowable<T> {

    private final Publisher<T> source;

    private i(Publisher<T> source) {
        this.source = source;
    }

    /** Flowable.fromIterable: emits the items of {@code items} in order, then completes. */
    public static <T> i<T> a(Iterable<? extends T> items) {
        return new i<>(Flowable.fromIterable(items));
    }

    /** Flowable.filter: keeps the items {@code predicate} accepts. */
    public final i<T> a(Predicate<? super T> predicate) {
        return new i<>(filter(predicate));
    }

    /** Flowable.flatMapSingle: maps each item to a single and emits the singles' values. */
    public final <R> i<R> e(Function<? super T, ? extends SingleSource<? extends R>> mapper) {
        return new i<>(flatMapSingle(mapper));
    }

    /** Flowable.reduce(seed, reducer): folds the items into one value, starting from {@code seed}. */
    public final <R> c0<R> a(R seed, BiFunction<R, ? super T, R> reducer) {
        return c0.wrapping(reduce(seed, reducer));
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }
}
