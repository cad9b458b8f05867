package interfaces

/** The AR session's guidance states: whether the user stands far enough and tilts enough. */
interface ARStatesInterface {
    /** Whether the camera is far enough from the floor's spot. */
    enum class DistanceState { DISTANCE_NOT_ENOUGH, DISTANCE_ENOUGH }

    /** Whether the camera is tilted up enough. */
    enum class OrientationState { ORIENTATION_NOT_ENOUGH, ORIENTATION_ENOUGH }
}
