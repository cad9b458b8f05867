/** Stand-in for the 3D engine's Node (app.model): a node of a model's tree, with its transform and the mesh parts it draws. */
package app.model

import app.collections.ObjectArray
import math.vector.vec3.Vector32
import math.vector.vec4.Quaternion2

/** A node. */
class Node {
    @JvmField var id: String? = null
    @JvmField val translation: Vector32 = Vector32(0f, 0f, 0f)
    @JvmField val rotation: Quaternion2 = Quaternion2()
    @JvmField val scale: Vector32 = Vector32(1f, 1f, 1f)
    @JvmField val parts: ObjectArray<NodePart> = ObjectArray(4)
    @JvmField val children: ObjectArray<Node> = ObjectArray(4)

    /** A mesh part a node draws, with its material. */
    class NodePart {
        @JvmField var meshPartId: String? = null
        @JvmField var materialId: String? = null
    }
}
