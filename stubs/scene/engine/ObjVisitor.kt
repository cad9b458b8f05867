/** Stand-in for the 3D engine's ObjVisitor: visits the scene's points. */
package scene.engine

import scene.objects.InfoPoint

/** Visits points of the scene. */
interface ObjVisitor {
    fun visit(point: InfoPoint)
}
