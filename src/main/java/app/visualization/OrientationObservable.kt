/*
 * Subscribes to AR orientation states, sending each one to the orientation consumer and any error
 * to the owner's error handler.
 */
package app.visualization

import app.ar.tracking.TrackingStates
import app.configurator.launch.RxUtils
import interfaces.ARStatesInterface
import io.reactivex.rxjava3.disposables.Disposable

class OrientationObservable(val arStatesInterface: ARStatesInterface, val owner: Visualization3DContract) : () -> Disposable {
    /**
     * The caller owns the returned Disposable and must dispose of it to stop the updates.
     */
    public override fun invoke(): Disposable = RxUtils.toRxObservable<TrackingStates.OrientationState>(arStatesInterface.orientationState())
        .subscribe(OrientationStateConsumer, ThrowableConsumer(this))
}
