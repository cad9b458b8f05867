package app.visualization

import app.ar.ArStatesInterface
import app.configurator.launch.RxUtils
import io.reactivex.rxjava3.disposables.Disposable

class TrackingObservable(val arStatesInterface: ArStatesInterface, val owner: Visualization3DContract) : () -> Disposable {
    /**
     * Each invoke subscribes anew; the caller owns the returned Disposable and must dispose it.
     */
    public override fun invoke(): Disposable = RxUtils.toRxObservable<ArStatesInterface.TrackingState>(arStatesInterface.trackingState())
        .subscribe(TrackingStateConsumer, TrackingErrorConsumer(this))
}
