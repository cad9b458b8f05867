package app.configurator.launch

import com.talrerel.gwtasync.rx.Listener
import com.talrerel.gwtasync.rx.Observable
import com.talrerel.gwtasync.rx.Subscribable
import com.talrerel.gwtasync.rx.Unsubscriber
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

/** RxJava related utilities. */
object RxUtils {
    /**
     * RxJava [Flowable] wrapper over the native [Observable]. Uses an intermediate subject.
     *
     * @param source Native API [Observable].
     * @param <T> The native [Observable] object type.
     * @return Returns a RxJava [Flowable].
     */
    @JvmStatic
    fun <T : Any> toRxObservable(source: Observable<T>): Flowable<T> {
        // A BehaviorSubject keeps only the latest value, so a subscriber that arrives late gets
        // that value and the later ones.
        val subject: BehaviorSubject<T> = BehaviorSubject.create()
        // The source is subscribed right away, not when the Flowable is subscribed. A source that
        // is not a Subscribable fails this cast.
        val unsubscriber: Unsubscriber = (source as Subscribable<T>).subscribe(object : Listener<T>() {
            override fun onNext(data: T) {
                subject.onNext(data)
            }

            override fun onComplete() {
                subject.onComplete()
            }
        })
        // BUFFER keeps every value a slow consumer has not taken. Only a cancellation disposes the
        // source subscription, not completion.
        return subject.toFlowable(BackpressureStrategy.BUFFER)
            .doOnCancel(Action { unsubscriber.dispose() })
            .subscribeOn(Schedulers.computation())
    }
}
