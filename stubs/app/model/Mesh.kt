/** Stand-in for the 3D engine's Mesh (app.model): interleaved vertices with their attributes, and the parts drawn from them. */
package app.model

import app.collections.ObjectArray
import math.vector.vec2.Vector22

/** A mesh. */
class Mesh {
    @JvmField var id: String? = null
    @JvmField var attributes: Array<VertexAttribute> = emptyArray()
    @JvmField var vertices: FloatArray = FloatArray(0)
    @JvmField var parts: ObjectArray<MeshPart> = ObjectArray(1)

    /** The floats one vertex takes. */
    fun vertexSize(): Int = attributes.sumOf { it.numComponents }

    /** Where attribute [usage] starts in a vertex, -1 when the mesh has none. */
    fun offsetOf(usage: VertexAttribute.Usage): Int {
        var offset = 0
        for (attribute in attributes) {
            if (attribute.usage == usage) return offset
            offset += attribute.numComponents
        }
        return -1
    }

    /** A part of a mesh: the vertices it draws, by index, and how. */
    class MeshPart {
        enum class PrimitiveType { POINT, LINE, LINE_LOOP, LINE_STRIP, TRIANGLE, TRIANGLE_STRIP, TRIANGLE_FAN }

        @JvmField var id: String? = null
        @JvmField var uvScale: Vector22 = Vector22()
        @JvmField var primitiveType: PrimitiveType? = null
        @JvmField var indices: IntArray = IntArray(0)
    }
}
