/** Stand-in for the 3D engine's LineComponent: lines drawn in the scene (kept, not drawn). */
package components.model.types.shape.line

import components.model.ComponentType
import lib.app.toolbox.base.ecs.Component
import math.vector.vec4.Color2

/** A set of coloured lines. */
class LineComponent : Component() {
    /** A line from (x1, y1, z1) to (x2, y2, z2). */
    class Line(
        @JvmField val x1: Float, @JvmField val y1: Float, @JvmField val z1: Float,
        @JvmField val x2: Float, @JvmField val y2: Float, @JvmField val z2: Float,
        @JvmField val color: Color2,
    )

    @JvmField val lines: MutableList<Line> = ArrayList()
    /** Line width, in pixels. */
    @JvmField var width: Int = 1

    fun addLine(x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, color: Color2) {
        lines.add(Line(x1, y1, z1, x2, y2, z2, color))
    }

    override fun getType(): Int = ComponentType.SHAPE
}
