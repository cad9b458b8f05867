/** Stand-in for the 3D engine's ModelDefaults: the values its model loads share. */
package app.models

import com.badlogic.gdx.math.Vector3

/** The values the model loads share. */
object ModelDefaults {
    /** Where the platform puts models by default, once asked; null until then. */
    @JvmField
    var markerPosition: Vector3? = null
}
