/**
 * Stand-in for the 3D engine viewer's LoadedModel: a parsed model (app.model.Model) as the scene
 * holds it: a libgdx ModelInstance whose node tree mirrors the model's (ids and transforms; no
 * mesh is sent to GL), its bounds from the vertex positions, and its hull (the box corners).
 */
package lib.app.viewer.engine.scene.assets.loader.data

import app.model.Mesh
import app.model.Model
import app.model.VertexAttribute
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Node
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.collision.Ray
import lib.app.toolbox.base.graphics.models.instances.intersection.Ericson200
import lib.app.toolbox.base.graphics.models.instances.intersection.PickPrecision
import lib.app.viewer.engine.scene.geometry.Hull
import lib.app.viewer.engine.scene.geometry.ModelBounds
import math.vector.vec3.Vector32

/** A model loaded in the scene. */
class LoadedModel(
    /** The parsed model, null for an empty one. */
    @JvmField val model: Model?,
) {
    /** Holds the scene's instance of the model. */
    class ModelHolder(@JvmField val instance: ModelInstance)

    @JvmField val modelHolder: ModelHolder = ModelHolder(ModelInstance(com.badlogic.gdx.graphics.g3d.Model()))
    @JvmField val bounds: ModelBounds = ModelBounds()

    init {
        if (model != null) {
            val meshByPart = HashMap<String, Mesh>()
            for (mesh in model.meshes) for (part in mesh.parts) part.id?.let { meshByPart[it] = mesh }
            val built = ArrayList<Pair<app.model.Node, Node>>()
            fun build(source: app.model.Node): Node {
                val node = Node()
                node.id = source.id
                node.translation.set(source.translation.x, source.translation.y, source.translation.z)
                node.rotation.set(source.rotation.x, source.rotation.y, source.rotation.z, source.rotation.w)
                node.scale.set(source.scale.x, source.scale.y, source.scale.z)
                built.add(source to node)
                for (child in source.children) node.addChild(build(child))
                return node
            }
            for (root in model.nodes) modelHolder.instance.nodes.add(build(root))
            for (node in modelHolder.instance.nodes) node.calculateTransforms(true)
            val box = BoundingBox().inf()
            for ((source, node) in built) {
                for (part in source.parts) {
                    val mesh = meshByPart[part.meshPartId] ?: continue
                    val offset = mesh.offsetOf(VertexAttribute.Usage.POSITION)
                    val size = mesh.vertexSize()
                    if (offset < 0 || size == 0) continue
                    var v = offset
                    while (v + 2 < mesh.vertices.size) {
                        box.ext(Vector3(mesh.vertices[v], mesh.vertices[v + 1], mesh.vertices[v + 2]).mul(node.globalTransform))
                        v += size
                    }
                }
            }
            bounds.update(box)
        }
    }

    fun getBounds(): ModelBounds = bounds

    fun getModelBounds(): ModelBounds = bounds

    /** The corners of its box; empty for an empty model. */
    fun getHull(): Hull {
        val hull = Hull()
        val box = bounds.box
        if (box.isValid) {
            for (i in 0 until 8) hull.points.add(box.getCorner000(Vector3()).set(
                if (i and 1 == 0) box.min.x else box.max.x,
                if (i and 2 == 0) box.min.y else box.max.y,
                if (i and 4 == 0) box.min.z else box.max.z))
        }
        return hull
    }

    /** Where the ray from [position] along [direction] hits its box, or Ericson200.NONE. */
    fun intersect(position: Vector32, direction: Vector32, precision: PickPrecision?): Ericson200 {
        val ray = Ray(Vector3(position.x, position.y, position.z), Vector3(direction.x, direction.y, direction.z))
        val hit = Vector3()
        if (!bounds.box.isValid || !Intersector.intersectRayBounds(ray, bounds.box, hit)) return Ericson200.NONE
        return Ericson200(hit, hit.dst(ray.origin))
    }

    companion object {
        /** Grows [box] to hold [node] and its children. */
        @JvmStatic
        fun extendBoundingBox(node: Node, box: BoundingBox) {
            node.extendBoundingBox(box, true)
        }
    }
}
