package app.observable

import com.talrerel.gwtasync.rx.Listener
import com.talrerel.gwtasync.rx.Unsubscriber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A value that listeners follow: its owner sets [value] and calls [notifyListeners] with it.
 * With [notifyOnSubscribe], a new listener is told the current value at once.
 */
class ObservableValue<T>(
    /** The current value. */
    @JvmField var value: T,
    private val notifyOnSubscribe: Boolean,
) : Observable<T> {

    /** Whether the value changed since it was made. */
    @JvmField
    var changed = false

    private val listeners = CopyOnWriteArrayList<Listener<T>>()

    /** Registers [listener] until the returned [Unsubscriber] is disposed. */
    override fun subscribe(listener: Listener<T>): Unsubscriber {
        listeners.add(listener)
        if (notifyOnSubscribe) listener.onNext(value)
        return Unsubscriber { listeners.remove(listener) }
    }

    /** Tells every listener [newValue]. */
    fun notifyListeners(newValue: T) {
        for (listener in listeners) listener.onNext(newValue)
    }
}
