/** Stand-in for RxJava's Action under its renamed name: a lambda or class with run() works where RxJava's Action is expected. */
package n1.b.a.e;

import io.reactivex.rxjava3.functions.Action;

/** RxJava's {@link Action}: run() takes nothing and returns nothing. */
public interface a extends Action {
}
