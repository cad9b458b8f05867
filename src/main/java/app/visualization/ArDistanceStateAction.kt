/*
 * Supplier that returns the current AR distance state from the given interface, typed as Any.
 */
package app.visualization

import interfaces.ARStatesInterface

class ArDistanceStateAction(val arStatesInterface: ARStatesInterface, val owner: Visualization3DContract) : () -> Any {
    public override fun invoke(): Any = arStatesInterface.distanceState()
}
