/** Stand-in for the 3D engine's ModelDescriptor: what the engine needs to load a model (its file and parametric sizes, its marker and axes). */
package app.visualization.models

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

/** A model to load, read from a file of type [F]. */
class ModelDescriptor<F>(
    /** The model's file. */
    @JvmField var file: F? = null,
) {
    @JvmField var width: Float = 0f
    @JvmField var height: Float = 0f
    @JvmField var depth: Float = 0f
    @JvmField var doorPanelCount: Int = 0
    @JvmField var fixedIndividualDoorWidth: Float = 0f
    @JvmField var markerCenter: Model3D.MarkerCenter? = null
    @JvmField var xAxisPosition: Model3D.AxisPosition? = null
    @JvmField var yAxisPosition: Model3D.AxisPosition? = null
    @JvmField var zAxisPosition: Model3D.AxisPosition? = null
    @JvmField var markerPosition: Vector3? = null
}
