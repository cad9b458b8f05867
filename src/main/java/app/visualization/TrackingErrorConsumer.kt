/*
 * Error consumer for tracking updates that passes the error message to the owner's catalog error
 * handler, which must be non-null.
 */
package app.visualization

import core.errors.ErrorMessage
import io.reactivex.rxjava3.functions.Consumer

class TrackingErrorConsumer(val holder: TrackingObservable) : Consumer<Throwable> {
    public override fun accept(throwable: Throwable) {
        holder.owner.catalogErrorHandler!!.handle(ErrorMessage.fromThrowable(throwable).message)
    }
}
