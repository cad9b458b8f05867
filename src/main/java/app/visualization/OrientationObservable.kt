package app.visualization

import app.ar.ArStatesInterface
import app.configurator.launch.RxUtils
import io.reactivex.rxjava3.disposables.Disposable

class OrientationObservable(val arStatesInterface: ArStatesInterface, val owner: Visualization3DContract) : () -> Disposable {
    /**
     * Each invoke subscribes anew; the caller owns the returned Disposable and must dispose it.
     */
    public override fun invoke(): Disposable = RxUtils.toRxObservable<ArStatesInterface.OrientationState>(arStatesInterface.orientationState())
        .subscribe(OrientationStateConsumer, ThrowableConsumer(this))
}
