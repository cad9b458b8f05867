package app.visualization

import app.ar.ArStatesInterface

class ArDistanceStateAction(val arStatesInterface: ArStatesInterface, val owner: Visualization3DContract) : () -> Any {
    /**
     * Reads the distance state afresh on every invoke.
     */
    public override fun invoke(): Any = arStatesInterface.distanceState()
}
