/** Stand-in for the 3D engine's EnginePlatform: what the platform tells the engine. */
package app.engine

import com.badlogic.gdx.math.Vector3

/** The platform the engine runs on. */
interface EnginePlatform {
    /** Where models are put by default, or null when the platform does not say. */
    fun markerPosition(): Vector3?
}
