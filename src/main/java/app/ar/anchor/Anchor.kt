package app.ar.anchor

import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A point fixed on a plane of the world, which the ARCore [session] keeps tracking: made at the
 * pose of [info], with its rotation kept in [space] (upright in [PlaneInfo.Space.GRAVITY]). The
 * product placed on a plane stands on it.
 */
class Anchor(session: Session, val info: PlaneInfo, val space: PlaneInfo.Space) {

    /** The ARCore anchor. */
    val arAnchor: com.google.ar.core.Anchor = session.createAnchor(poseIn(info.pose, space))

    /** The anchor's pose in the world, in metres. */
    val pose: Pose
        get() = arAnchor.pose

    /** Whether the session tracks the anchor now. */
    val isTracking: Boolean
        get() = arAnchor.trackingState == TrackingState.TRACKING

    /** The anchor's position in the scene, in millimetres. */
    val position: Vector3
        get() = Vector3(pose.tx(), pose.ty(), pose.tz()).scl(1000f)

    /** The anchor's rotation in the scene. */
    val rotation: Quaternion
        get() = Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw())

    /** Stops tracking the anchor. */
    fun detach() = arAnchor.detach()

    private companion object {
        /** [pose] in [space]: upright in GRAVITY, turned only by the yaw of its X axis. */
        fun poseIn(pose: Pose, space: PlaneInfo.Space): Pose {
            if (space == PlaneInfo.Space.PLANE) return pose
            val x = pose.xAxis
            val halfYaw = atan2(-x[2], x[0]) / 2f
            return Pose(floatArrayOf(pose.tx(), pose.ty(), pose.tz()), floatArrayOf(0f, sin(halfYaw), 0f, cos(halfYaw)))
        }
    }
}
