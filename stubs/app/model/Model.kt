/**
 * Stand-in for the 3D engine's model classes (app.model): a model as its parsers build it, with
 * its meshes (vertices and parts), materials and node tree, kept in memory; nothing is sent to GL.
 */
package app.model

import app.collections.ObjectArray
import app.model.material.Material

/** A parsed model. */
class Model(
    /** The model's id; unnamed nodes are named after it. */
    @JvmField var id: String = "",
) {
    @JvmField val materials: ObjectArray<Material> = ObjectArray(16)
    @JvmField val meshes: ObjectArray<Mesh> = ObjectArray(16)
    /** The root nodes. */
    @JvmField val nodes: ObjectArray<Node> = ObjectArray(16)

    fun addMesh(mesh: Mesh) {
        meshes.add(mesh)
    }

    fun addNode(node: Node) {
        nodes.add(node)
    }

    /** The names of its parts: its meshes, then its nodes (children after their parent). */
    fun partNames(): List<String> {
        val names = ArrayList<String>()
        for (mesh in meshes) names.add(mesh.id.orEmpty())
        fun visit(node: Node) {
            names.add(node.id.orEmpty())
            for (child in node.children) visit(child)
        }
        for (node in nodes) visit(node)
        return names
    }
}
