/** Stand-in for RxJava's Function under its renamed name: implementations override apply(). */
package n1.b.a.e;

import io.reactivex.rxjava3.functions.Function;

/** RxJava's {@link Function}: apply(value) maps one value to another. */
public interface n<T, R> extends Function<T, R> {
}
