/*
 * Holds one process-wide set of marker center, position and three axis positions; each starts null
 * until assigned.
 */
package app.configurator.launch

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

object MarkerAxes {
    var markerCenter: Model3D.MarkerCenter? = null
    var position: Vector3? = null
    var xAxis: Model3D.AxisPosition? = null
    var yAxis: Model3D.AxisPosition? = null
    var zAxis: Model3D.AxisPosition? = null
}
