/** Stand-in for RxJava's BiFunction under its renamed name, whose method is named a(t1, t2). */
package n1.b.a.e;

import io.reactivex.rxjava3.functions.BiFunction;

/** RxJava's {@link BiFunction}; implement {@link #a}, and RxJava's apply() calls it. */
public interface c<T1, T2, R> extends BiFunction<T1, T2, R> {

    /** Combines the two values into one result. */
    R a(T1 t1, T2 t2) throws Throwable;

    /** RxJava's entry point: hands on to {@link #a}. */
    @Override
    default R apply(T1 t1, T2 t2) throws Throwable {
        return a(t1, t2);
    }
}
