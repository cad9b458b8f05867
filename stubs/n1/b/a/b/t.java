/** Stand-in for RxJava's Observable under its renamed name: an Observable that hands on to RxJava's operators. */
package n1.b.a.b;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

/** RxJava's {@link Observable}, with the factories the app calls on the renamed type. */
public final class t<T> extends Observable<T> {

    private final ObservableSource<T> source;

    private t(ObservableSource<T> source) {
        this.source = source;
    }

    /** Observable.just: emits {@code item}, then completes. */
    public static <T> t<T> just(T item) {
        return new t<>(Observable.just(item));
    }

    /** Observable.error: signals {@code error} to each subscriber. */
    public static <T> t<T> error(Throwable error) {
        return new t<>(Observable.error(error));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
