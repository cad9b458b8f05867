/** Stand-in for RxJava's Consumer under its renamed name: implementations override accept(). */
package n1.b.a.e;

import io.reactivex.rxjava3.functions.Consumer;

/** RxJava's {@link Consumer}: accept(value) receives each value. */
public interface f<T> extends Consumer<T> {
}
