package app.visualization

import app.core.errors.ErrorMapper
import io.reactivex.rxjava3.functions.Consumer

class TrackingErrorConsumer(val holder: TrackingObservable) : Consumer<Throwable> {
    public override fun accept(throwable: Throwable) {
        // Throws if the owner has no catalog error handler set.
        holder.owner.catalogErrorHandler!!.onError(ErrorMapper.map(throwable).error)
    }
}
