/** Stand-in for the renderer's gwtasync library (com.talrerel.gwtasync.rx): a value stream, the members the app calls. */
package com.talrerel.gwtasync.rx

/** A stream of values the renderer emits; subscribe through [Subscribable]. */
interface Observable<T>

/** An [Observable] that listeners can subscribe to. */
interface Subscribable<T> : Observable<T> {
    /** Registers [listener]; it gets every later value until the returned [Unsubscriber] is disposed. */
    fun subscribe(listener: Listener<T>): Unsubscriber
}

/** Ends a subscription. */
fun interface Unsubscriber {
    /** Stops the values going to the listener. */
    fun dispose()
}

/** Receives the values of an [Observable]. */
abstract class Listener<T> {
    /** A new value. */
    open fun onNext(data: T) {}

    /** The stream has ended. */
    open fun onComplete() {}
}

/**
 * The renderer's emitter: an [Observable] whose [emit] hands a value to every current listener,
 * and which gives the last value to a new listener when [replayLast] is set.
 */
class Subject<T>(private val replayLast: Boolean = false) : Subscribable<T> {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener<T>>()
    private var last: T? = null
    private var hasLast = false

    override fun subscribe(listener: Listener<T>): Unsubscriber {
        listeners.add(listener)
        @Suppress("UNCHECKED_CAST")
        if (replayLast && hasLast) listener.onNext(last as T)
        return Unsubscriber { listeners.remove(listener) }
    }

    /** Sends [value] to the listeners. */
    fun emit(value: T) {
        last = value
        hasLast = true
        for (listener in listeners) listener.onNext(value)
    }

    /** The last value emitted, or null. */
    fun last(): T? = last
}
