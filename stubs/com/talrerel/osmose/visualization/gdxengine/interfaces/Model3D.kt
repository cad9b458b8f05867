/** Stand-in for the 3D engine's Model3D: the placement constants of a model in the scene. */
package com.talrerel.osmose.visualization.gdxengine.interfaces

/** Placement constants of a 3D model. */
interface Model3D {
    /** Which point of the model sits on the marker. */
    enum class MarkerCenter { CENTER, NORTH, SOUTH, EAST, WEST }

    /** Where an axis of the model is anchored on its bounds. */
    enum class AxisPosition { CENTER, FRONT, BACK }

    /** What the model stands on: the floor, or a wall (then it is centred in depth, not in height). */
    enum class Orientation { floor, wall, ceiling }
}
