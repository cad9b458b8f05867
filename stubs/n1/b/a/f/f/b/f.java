/** Stand-in for RxJava's FlowableCreate under its renamed name: only its emitter, which the app casts to. */
package n1.b.a.f.f.b;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Cancellable;
import n1.b.a.b.j;

/** RxJava's FlowableCreate. */
public final class f {

    private f() {
    }

    /** The emitter handed to a {@link n1.b.a.b.k}: forwards every call to RxJava's emitter. */
    public static class a<T> implements j<T> {

        private final FlowableEmitter<T> emitter;

        /** Wraps RxJava's {@code emitter}. */
        public a(FlowableEmitter<T> emitter) {
            this.emitter = emitter;
        }

        /** Emits {@code value}. */
        @Override
        public void onNext(T value) {
            emitter.onNext(value);
        }

        /** Ends with {@code error}. */
        @Override
        public void onError(Throwable error) {
            emitter.onError(error);
        }

        /** Ends normally. */
        @Override
        public void onComplete() {
            emitter.onComplete();
        }

        /** Disposes {@code d} when the subscription ends. */
        @Override
        public void setDisposable(Disposable d) {
            emitter.setDisposable(d);
        }

        /** Calls {@code c} when the subscription ends. */
        @Override
        public void setCancellable(Cancellable c) {
            emitter.setCancellable(c);
        }

        /** How many items the subscriber still asks for. */
        @Override
        public long requested() {
            return emitter.requested();
        }

        /** Whether the subscriber cancelled. */
        @Override
        public boolean isCancelled() {
            return emitter.isCancelled();
        }

        /** An emitter safe to call from several threads. */
        @Override
        public FlowableEmitter<T> serialize() {
            return emitter.serialize();
        }

        /** Ends with {@code error} unless already cancelled; tells whether it was delivered. */
        @Override
        public boolean tryOnError(Throwable error) {
            return emitter.tryOnError(error);
        }
    }
}
