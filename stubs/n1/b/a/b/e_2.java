/** Stand-in for RxJava's Completable under its renamed name: a Completable that hands on to RxJava's operators. */
package n1.b.a.b;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import n1.b.a.c.c;

/** RxJava's {@link Completable}, with the renamed methods the app calls. */
public final class e_2 extends Completable {

    private final CompletableSource source;

    private e_2(CompletableSource source) {
        this.source = source;
    }

    /** Completable.fromAction: runs {@code action} for each subscriber, then completes. */
    public static e_2 a(Action action) {
        return new e_2(Completable.fromAction(action));
    }

    /** Completable.fromRunnable: runs {@code runnable} for each subscriber, then completes. */
    public static e_2 a(Runnable runnable) {
        return new e_2(Completable.fromRunnable(runnable));
    }

    /** Completable.subscribeOn: subscribes, and so runs the work, on {@code scheduler}. */
    public final e_2 b(Scheduler scheduler) {
        return new e_2(subscribeOn(scheduler));
    }

    /** Completable.subscribe(onComplete, onError): subscribes and returns the subscription. */
    public final c a(Action onComplete, Consumer<? super Throwable> onError) {
        return new DisposableHandle(subscribe(onComplete, onError));
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }
}
