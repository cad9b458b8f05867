/** Stand-in for RxJava's Single under its renamed name: a Single that hands on to RxJava's operators. */
package n1.b.a.b;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import java.util.concurrent.Callable;
import n1.b.a.c.c;

/** RxJava's {@link Single}, with the renamed factory and subscribe methods the app calls. */
public final class c0<T> extends Single<T> {

    private final SingleSource<T> source;

    private c0(SingleSource<T> source) {
        this.source = source;
    }

    /** Wraps an RxJava single. */
    static <T> c0<T> wrapping(SingleSource<T> source) {
        return new c0<>(source);
    }

    /**
     * Single.fromCallable: each subscriber gets what {@code callable} returns, or its exception as
     * the error. The value is typed by the caller, as the renamed code did.
     */
    @SuppressWarnings("unchecked")
    public static <T> c0<T> a(Callable<?> callable) {
        return new c0<>(Single.fromCallable((Callable<T>) callable));
    }

    /** Single.error: each subscriber gets {@code error}. */
    public static <T> c0<T> a(Throwable error) {
        return new c0<>(Single.error(error));
    }

    /** Single.subscribe(onSuccess, onError): subscribes and returns the subscription. */
    public final c a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return new DisposableHandle(subscribe(onSuccess, onError));
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
