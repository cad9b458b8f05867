package app.observable

import com.talrerel.gwtasync.rx.Subscribable

/**
 * A stream of values of the app's own engines (the AR tracking states) that listeners subscribe
 * to; it is one of the renderer's streams, so RxUtils turns it into an RxJava one.
 */
interface Observable<T> : Subscribable<T>
