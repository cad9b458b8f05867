/** Stand-in for RxJava's Schedulers under its renamed name: only the scheduler the app asks for. */
package n1.b.a.j;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** RxJava's {@link Schedulers}. */
public final class b {

    private b() {
    }

    /** RxJava's io() scheduler, for blocking work such as downloads and database reads. */
    public static Scheduler a() {
        return Schedulers.io();
    }
}
