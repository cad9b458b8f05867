/** Part of the RxJava renamed-class stand-ins: hands RxJava's Disposable back under the renamed type c. */
package n1.b.a.b;

import io.reactivex.rxjava3.disposables.Disposable;
import n1.b.a.c.c;

/** A {@link c} that disposes the RxJava subscription it wraps. */
final class DisposableHandle implements c {

    private final Disposable disposable;

    DisposableHandle(Disposable disposable) {
        this.disposable = disposable;
    }

    /** Disposes the wrapped subscription. */
    @Override
    public void dispose() {
        disposable.dispose();
    }

    /** Whether the wrapped subscription was disposed. */
    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
