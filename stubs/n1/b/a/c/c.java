/** Stand-in for RxJava's Disposable under its renamed name. */
package n1.b.a.c;

import io.reactivex.rxjava3.disposables.Disposable;

/** RxJava's {@link Disposable}: dispose() ends a subscription, isDisposed() tells whether it ended. */
public interface c extends Disposable {
}
