/** Stand-in for the 3D engine's CameraAnimator: the camera poses a capture can be taken from. */
package com.talrerel.osmose.visualization.gdxengine.manip

import com.badlogic.gdx.math.Vector3

/** Moves the scene camera between poses. */
object CameraAnimator {
    /** A camera pose: where the camera stands, where it looks and which way is up. */
    data class PoseCamera(
        val position: Vector3 = Vector3(),
        val direction: Vector3 = Vector3(0f, 0f, -1f),
        val up: Vector3 = Vector3(0f, 1f, 0f),
    )
}
