package app.ar.anchor

import app.ar.render.PlaneModel
import com.google.ar.core.Pose

/**
 * A point of a plane the AR session found: the [plane] (its pose, extent and orientation) and the
 * [pose] of the point, as ARCore's hit test on the plane gives it.
 */
class PlaneInfo(
    /** The plane the point is on. */
    val plane: PlaneModel,
    /** The point's pose in the world, in metres. */
    val pose: Pose,
) {
    /** The frame an anchor's rotation is kept in. */
    enum class Space {
        /** Upright: the anchor's Y axis is the world's up, and it turns only around it. */
        GRAVITY,

        /** The plane's own frame: the anchor takes the point's whole rotation. */
        PLANE,
    }
}
