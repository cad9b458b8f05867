/** Stand-in for the 3D engine viewer's ModelBounds: a model's bounding box, in the engine's and in libgdx's form. */
package lib.app.viewer.engine.scene.geometry

import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import math.vector.vec3.Vector32

/** A model's bounds. */
class ModelBounds {
    @JvmField val box: BoundingBox2 = BoundingBox2()
    @JvmField val gdxBox: BoundingBox = BoundingBox()

    /** The centre of the box. */
    fun getCenter(): Vector32 {
        val c = box.getCenter(Vector3())
        return Vector32(c.x, c.y, c.z)
    }

    /** Takes the bounds of [bounds]. */
    fun update(bounds: BoundingBox) {
        gdxBox.set(bounds)
        box.reset()
        if (bounds.isValid) {
            box.include(bounds.min)
            box.include(bounds.max)
        }
    }
}
