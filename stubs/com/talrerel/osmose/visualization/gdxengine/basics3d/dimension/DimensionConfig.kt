/** Stand-in for the 3D engine's DimensionConfig: whether a capture shows the model's dimensions. */
package com.talrerel.osmose.visualization.gdxengine.basics3d.dimension

/** Dimension lines to draw on a capture. */
data class DimensionConfig(
    /** Whether the width, height and depth lines are drawn. */
    val showDimensions: Boolean = true,
)
