/** Stand-in for the 3D engine's POISelector: the points of configuration a tap on the 3D view selects. */
package com.talrerel.osmose.visualization.gdxengine.manager.selection

import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import java.io.Serializable

/** Selects points of configuration and information in the scene. */
object POISelector {
    /** What a point of configuration does when tapped. */
    enum class ConfigPointMode { SHADE, REPLACE, ADD, DELETE, POI_CLASSIC }

    /**
     * A point of configuration: the 3D targets (anchor ids) it stands for and their names, the
     * part instance it belongs to (-1 for the structure), its configuration, where it shows on
     * screen and in the scene, and its mode.
     */
    data class ConfigPointData(
        val targetIDs: List<String>,
        val targetNames: List<String>,
        val name: String,
        val instanceId: Long,
        val configurationInstanceId: Long,
        val screenPosition: Vector2,
        val anchorId: Boolean,
        val position: Vector3,
        val rotation: Quaternion,
        val mode: ConfigPointMode?,
    ) : Serializable {
        /** The 3D targets of the point. */
        val targets: List<String> get() = targetIDs
    }
}
