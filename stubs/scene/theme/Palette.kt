/** Stand-in for the 3D engine's Palette: the scene's colours. */
package scene.theme

import math.vector.vec4.Color2

/** Scene colours. */
object Palette {
    /** A light grey of opacity [alpha]. */
    @JvmStatic
    fun translucent(alpha: Float): Color2 = Color2(alpha, 0.8f, 0.8f, 0.8f)
}
